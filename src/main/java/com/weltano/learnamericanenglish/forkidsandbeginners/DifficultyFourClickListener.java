/*
 * Handles a click on the fourth rating icon. It records level 4 in Main and gives the first four
 * icons difficulty_2d and the fifth difficulty_1d. It hides the feedback box and shows the emoji
 * layout, with the alli_action image and the rate control.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class DifficultyFourClickListener implements View.OnClickListener {
    final Main activity;
    final EditText editText;
    final LinearLayout linearLayout;
    final ImageView imageView1;
    final ImageView imageView2;
    final ImageView imageView3;
    final ImageView imageView4;
    final ImageView imageView5;
    final ImageView imageViewAlli;
    final TextView textViewLeft;
    final TextView textView;
    final TextView textViewRight;

    /**
     * As Main wires it, tv1 is the send control, tv2 the not-now control, tv3 the rate control,
     * and imageViewAlli the emoji image inside linearLayout.
     */
    DifficultyFourClickListener(Main activity, ImageView iv1, ImageView iv2, ImageView iv3, ImageView iv4, ImageView iv5, EditText editText, TextView tv1, TextView tv2, LinearLayout linearLayout, ImageView imageViewAlli, TextView tv3) {
        this.activity = activity;
        this.imageView1 = iv1;
        this.imageView2 = iv2;
        this.imageView3 = iv3;
        this.imageView4 = iv4;
        this.imageView5 = iv5;
        this.editText = editText;
        this.textViewLeft = tv1;
        this.textView = tv2;
        this.linearLayout = linearLayout;
        this.imageViewAlli = imageViewAlli;
        this.textViewRight = tv3;
    }

    @Override
    public void onClick(View view) {
        // The stored level stays 4 until another icon is clicked; the feedback event in Main reads
        // it.
        Main.setSelectedLevel(this.activity, 4);
        this.imageView1.setImageResource(R.drawable.difficulty_2d);
        this.imageView2.setImageResource(R.drawable.difficulty_2d);
        this.imageView3.setImageResource(R.drawable.difficulty_2d);
        this.imageView4.setImageResource(R.drawable.difficulty_2d);
        this.imageView5.setImageResource(R.drawable.difficulty_1d);
        this.editText.setVisibility(View.INVISIBLE);
        this.textViewLeft.setVisibility(View.INVISIBLE);
        // textView is hidden here but shown again by the last line, so within one click it ends
        // VISIBLE.
        this.textView.setVisibility(View.INVISIBLE);
        this.linearLayout.setVisibility(View.VISIBLE);
        this.imageViewAlli.setImageResource(R.drawable.alli_action);
        this.textViewRight.setVisibility(View.VISIBLE);
        this.textView.setVisibility(View.VISIBLE);
    }
}
