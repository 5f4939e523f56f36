/*
 * Fills the ten letter buttons of the spelling board. The word's letters go, in word order, onto
 * randomly chosen slots, and the remaining slots get random fillers from A to Z. Every slot gets
 * one shared background, chosen from the mode that the constructor fixes once. Each
 * generateLetters call reshuffles the slots, so two calls on the same word place its letters
 * differently.
 */
package app.quiz;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Letter slots of the writing game: puts the letters of the word on the ten slot buttons in random
 * places and fills the other slots with random letters, styled for the mode like the option boxes
 * (trophy colour, diamond or plain exam, practice).
 */
public class LetterGenerator {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final boolean exam;
    private final boolean diamond;
    private final Context context;
    private final String trophyType;
    private final String shapeSuffix;

    public LetterGenerator(boolean exam, boolean diamond, Context appContext, String trophyType, String shapeSuffix) {
        this.exam = exam;
        this.diamond = diamond;
        this.context = appContext;
        this.trophyType = trophyType;
        this.shapeSuffix = shapeSuffix;
    }

    /**
     * Returns the word's letters in upper case, in order. Slot text keeps the word's case, since
     * the board compares its answer with the word; the filler letters take the word's case too,
     * lower case unless the word is all capitals.
     */
    public char[] generateLetters(String letters, Button s0, Button s1, Button s2, Button s3, Button s4,
                                  Button s5, Button s6, Button s7, Button s8, Button s9) {
        // Shuffling the indices 0 to 9 and walking them in order puts letter i on slot
        // places.get(i), so each slot holds at most one letter. A word longer than ten characters
        // loses its extra letters from the board, yet they stay in the returned array.
        Button[] slots = {s0, s1, s2, s3, s4, s5, s6, s7, s8, s9};
        ArrayList<Integer> places = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) {
            places.add(i);
        }
        Collections.shuffle(places);
        // A word with no letters that change case, such as "ABC" or "123", counts as capitals.
        // "Cat" does not, so its fillers are lower case.
        boolean capitals = letters.equals(letters.toUpperCase());
        Random random = new Random();
        // A non-empty trophyType wins over the exam flags. For example, exam true, diamond true
        // and trophyType "" give "shape_square_diamond" plus shapeSuffix. getIdentifier returns 0
        // when no drawable has that name.
        String shape = !trophyType.isEmpty() ? trophyType : exam ? (diamond ? "diamond" : "yellow") : "purple";
        int background = context.getResources().getIdentifier("@drawable/shape_square_" + shape + shapeSuffix,
                "drawable", context.getPackageName());
        for (int i = 0; i < slots.length; i++) {
            Button slot = slots[places.get(i)];
            if (i < letters.length()) {
                slot.setText(String.valueOf(letters.charAt(i)));
            } else {
                String filler = String.valueOf(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
                slot.setText(capitals ? filler : filler.toLowerCase());
            }
            slot.setVisibility(View.VISIBLE);
            slot.setBackgroundResource(background);
            // Dark text on the plain exam's yellow, white on the other shapes.
            slot.setTextColor(exam && !diamond && trophyType.isEmpty() ? Color.BLACK : Color.WHITE);
        }
        return letters.toUpperCase().toCharArray();
    }
}
