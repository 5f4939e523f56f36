/*
 * Handles a click on the third rating icon. It records level 3 in Main, gives icons 1 to 3
 * difficulty_2d and icons 4 and 5 difficulty_1d, and shows the feedback box while hiding the emoji
 * layout and the rate control.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class DifficultyThreeClickListener implements View.OnClickListener {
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
     * Main passes the send control as tv1, not-now as tv2, the rate control as tv3, and the emoji
     * layout as linearLayout.
     */
    DifficultyThreeClickListener(Main activity, ImageView iv1, ImageView iv2, ImageView iv3, ImageView iv4, ImageView iv5, EditText editText, TextView tv1, TextView tv2, LinearLayout linearLayout, TextView tv3) {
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
        // nivel_elegido becomes 3, and that is the value the send action logs.
        Main.setSelectedLevel(this.activity, 3);
        this.imageView1.setImageResource(R.drawable.difficulty_2d);
        this.imageView2.setImageResource(R.drawable.difficulty_2d);
        this.imageView3.setImageResource(R.drawable.difficulty_2d);
        this.imageView4.setImageResource(R.drawable.difficulty_1d);
        this.imageView5.setImageResource(R.drawable.difficulty_1d);
        this.editText.setVisibility(View.VISIBLE);
        this.textViewLeft.setVisibility(View.VISIBLE);
        this.textView.setVisibility(View.VISIBLE);
        // These views are hidden with INVISIBLE rather than GONE, so the rating panel keeps its
        // size when a lower level replaces level 4.
        this.linearLayout.setVisibility(View.INVISIBLE);
        this.textViewRight.setVisibility(View.INVISIBLE);
    }
}
