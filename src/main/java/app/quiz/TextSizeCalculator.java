/*
 * Works out a text size as a fraction of the given screen height. The factor is picked first by
 * screen name, then by an adjusted length of the TextView's current text, and the result is scaled
 * by 1.1. Category labels count a few characters fewer than their real length, other text counts
 * one more, and non-category text containing a space skips the length tiers and takes the largest
 * factor. The two translation screens use the raw length instead.
 */
package app.quiz;

import android.widget.TextView;

public abstract class TextSizeCalculator {
    // The size is a fraction of heightPixels that shrinks as the label gets longer.
    public static float calculateFontSize(double heightPixels, TextView textView, String screenName, Boolean isCategory) {
        // Stays 0 when screenName matches no branch, so an unknown screen gets a size of 0.
        float textSize = 0;
        int displayTextLength = textView.getText().toString().length();
        int displayCategoryLength;
        // isCategory is unboxed here, so null throws NullPointerException. Category labels
        // subtract 3 from their length, or 8 if they contain "ZAHL", or 9 if they contain "FARBE"
        // (checked only when "ZAHL" is absent). For example, a 14-character label containing
        // "FARBE" counts as 5.
        if (isCategory) {
            displayCategoryLength = displayTextLength - 3;
            if (textView.getText().toString().contains("ZAHL")){
                displayCategoryLength = displayTextLength - 8;
            } else if (textView.getText().toString().contains("FARBE")){
                displayCategoryLength = displayTextLength - 9;
            }
        } else {
            // Non-category text counts one extra, so 12 real characters fall into the "> 12" tier.
            displayCategoryLength = displayTextLength + 1;
        }
        // screenName is compared with equals, so null throws NullPointerException. An adjusted
        // length of exactly 12 fails every test and takes the final else, which uses the same
        // 0.035 as lengths of 11 or less.
        if (screenName.equals("Topics")) {
        if (textView.getText().toString().contains(" ") && !isCategory) {
            textSize = (float) (heightPixels * 0.035);
        } else if (displayCategoryLength > 16) {
            // For example, heightPixels 2000 and an adjusted length of 17 give 54, returned as
            // 59.4.
            textSize = (float) (heightPixels * 0.027000000000000003);
        } else if (displayCategoryLength > 15) {
            textSize = (float) (heightPixels * 0.029000000000000005);
        } else if (displayCategoryLength > 14) {
            textSize = (float) (heightPixels * 0.030500000000000003);
        } else if (displayCategoryLength > 13) {
            textSize = (float) (heightPixels * 0.032);
        } else if (displayCategoryLength > 12) {
            textSize = (float) (heightPixels * 0.0335);
        } else if (displayCategoryLength <= 11) {
            textSize = (float) (heightPixels * 0.035);
        } else {
            textSize = (float) (heightPixels * 0.035);
        }
        } else if (screenName.equals("Learn")) {
            if (textView.getText().toString().contains(" ") && !isCategory) {
                textSize = (float) (heightPixels * 0.035);
            } else if (displayCategoryLength > 16) {
                textSize = (float) (heightPixels * 0.025100000000000004);
            } else if (displayCategoryLength > 15) {
                textSize = (float) (heightPixels * 0.027000000000000003);
            } else if (displayCategoryLength > 14) {
                textSize = (float) (heightPixels * 0.029000000000000005);
            } else if (displayCategoryLength > 13) {
                textSize = (float) (heightPixels * 0.030500000000000003);
            } else if (displayCategoryLength > 12) {
                textSize = (float) (heightPixels * 0.032);
            } else if (displayCategoryLength > 11) {
                textSize = (float) (heightPixels * 0.0335);
            } else {
                textSize = (float) (heightPixels * 0.035);
            }
        } else if (screenName.equals("Minigame_1_fragment")
                || screenName.equals("Minigame_4_fragment")) {
            if (textView.getText().toString().contains(" ") && !isCategory) {
                textSize = (float) (heightPixels * 0.021);
            } else if (displayCategoryLength > 16) {
                textSize = (float) (heightPixels * 0.015000000000000001);
            } else if (displayCategoryLength > 15) {
                textSize = (float) (heightPixels * 0.016);
            } else if (displayCategoryLength > 14) {
                textSize = (float) (heightPixels * 0.017);
            } else if (displayCategoryLength > 13) {
                textSize = (float) (heightPixels * 0.018000000000000002);
            } else if (displayCategoryLength > 12) {
                textSize = (float) (heightPixels * 0.019000000000000003);
            } else if (displayCategoryLength <= 11) {
                textSize = (float) (heightPixels * 0.021);
            } else {
                textSize = (float) (heightPixels * 0.02);
            }
        } else if (screenName.equals("Minigame_2_fragment")) {
            if (textView.getText().toString().contains(" ") && !isCategory) {
                textSize = (float) (heightPixels * 0.05);
            } else if (displayCategoryLength > 16) {
                textSize = (float) (heightPixels * 0.038000000000000006);
            } else if (displayCategoryLength > 15) {
                textSize = (float) (heightPixels * 0.04);
            } else if (displayCategoryLength > 14) {
                textSize = (float) (heightPixels * 0.042);
            } else if (displayCategoryLength > 13) {
                textSize = (float) (heightPixels * 0.044000000000000004);
            } else if (displayCategoryLength > 12) {
                textSize = (float) (heightPixels * 0.046);
            } else if (displayCategoryLength <= 11) {
                textSize = (float) (heightPixels * 0.05);
            } else {
                textSize = (float) (heightPixels * 0.048);
            }
        } else if (screenName.equals("Minigame_3_fragment")) {
            if (textView.getText().toString().contains(" ") && !isCategory) {
                textSize = (float) (heightPixels * 0.023);
            } else if (displayCategoryLength > 16) {
                textSize = (float) (heightPixels * 0.016);
            } else if (displayCategoryLength > 15) {
                textSize = (float) (heightPixels * 0.017);
            } else if (displayCategoryLength > 14) {
                textSize = (float) (heightPixels * 0.018);
            } else if (displayCategoryLength > 13) {
                textSize = (float) (heightPixels * 0.019);
            } else if (displayCategoryLength > 12) {
                textSize = (float) (heightPixels * 0.02);
            } else if (displayCategoryLength <= 11) {
                textSize = (float) (heightPixels * 0.023);
            } else {
                textSize = (float) (heightPixels * 0.020999999999999998);
            }
        } else if (screenName.equals("traduction_2columnas")) {
            if (displayTextLength > 16) {
                textSize = (float) (heightPixels * 0.013999999999999999);
            } else if (displayTextLength > 15) {
                textSize = (float) (heightPixels * 0.015);
            } else if (displayTextLength > 14) {
                textSize = (float) (heightPixels * 0.015);
            } else if (displayTextLength <= 13) {
                textSize = (float) (heightPixels * 0.018);
            } else {
                textSize = (float) (heightPixels * 0.016);
            }
        } else if (screenName.equals("traduction_3columnas")) {
            if (displayTextLength > 16) {
                textSize = (float) (heightPixels * 0.0221);
            } else if (displayTextLength > 15) {
                textSize = (float) (heightPixels * 0.024);
            } else if (displayTextLength > 14) {
                textSize = (float) (heightPixels * 0.026000000000000002);
            } else if (displayTextLength > 13) {
                textSize = (float) (heightPixels * 0.027);
            } else if (displayTextLength > 12) {
                textSize = (float) (heightPixels * 0.029);
            } else if (displayTextLength > 11) {
                textSize = (float) (heightPixels * 0.0305);
            } else {
                textSize = (float) (heightPixels * 0.032);
            }
        }
        // The 1.1 scale applies to every branch: 0.035 × 2000 = 70 becomes 77.
        return textSize * 1.1f;
    }
}
