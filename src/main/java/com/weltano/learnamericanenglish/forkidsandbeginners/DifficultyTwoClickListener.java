/*
 * Handles a click on the second rating icon. It records level 2 in Main, gives icons 1 and 2
 * difficulty_2d and icons 3 to 5 difficulty_1d, and shows the feedback box with its send and
 * not-now controls while hiding the emoji layout and the rate control.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class DifficultyTwoClickListener implements View.OnClickListener {
    final Main activity;
    final EditText editText;
    final LinearLayout linearLayout;
    final ImageView imageView1;
    final ImageView imageView2;
    final ImageView imageView3;
    final ImageView imageView4;
    final ImageView imageView5;
    final TextView textViewLeft;
    final TextView textView;
    final TextView textViewRight;

    /**
     * The parameter order matches Main's call: tv1 is the send control, tv2 not-now, tv3 the rate
     * control, and linearLayout the emoji layout.
     */
    DifficultyTwoClickListener(Main activity, ImageView iv1, ImageView iv2, ImageView iv3, ImageView iv4, ImageView iv5, EditText editText, TextView tv1, TextView tv2, LinearLayout linearLayout, TextView tv3) {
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
        this.textViewRight = tv3;
    }

    @Override
    public void onClick(View view) {
        Main.setSelectedLevel(this.activity, 2);
        // Icons up to the clicked one get difficulty_2d, so two here; clicking icon 2 after icon 4
        // turns icons 3 and 4 back to difficulty_1d.
        this.imageView1.setImageResource(R.drawable.difficulty_2d);
        this.imageView2.setImageResource(R.drawable.difficulty_2d);
        this.imageView3.setImageResource(R.drawable.difficulty_1d);
        this.imageView4.setImageResource(R.drawable.difficulty_1d);
        this.imageView5.setImageResource(R.drawable.difficulty_1d);
        this.editText.setVisibility(View.VISIBLE);
        this.textViewLeft.setVisibility(View.VISIBLE);
        this.textView.setVisibility(View.VISIBLE);
        this.linearLayout.setVisibility(View.INVISIBLE);
        this.textViewRight.setVisibility(View.INVISIBLE);
    }
}
