/*
 * Keeps a 16-cell board on which the player spells an answer by moving letters off separate source
 * buttons and back again. init binds the cell buttons and hides the cells past the answer length.
 * addLetter, returnLetter and fillCell then move letters while keeping cellStates, sourceButtons,
 * sourceIndices and the button texts in step. These three methods also keep nextFreeIndex on the
 * lowest cell whose state is 0, or at 16 when none is left, which is where addLetter puts the next
 * letter. getAnswer reads placed and hint letters back in board order, and the marking methods
 * restyle only those cells.
 */
package app.quiz;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

// Board of 16 letter cells (buttons) on which a word is built.
public class WordBoard {

    //initialize a board of 16 buttons
    private int cellCount = 16;
    private String trophyType;

    // 0 = empty, 1 = letter placed from a source button,
    // -1 = unused (hidden) cell, -2 = pre-filled hint letter
    private int[] cellStates = new int[cellCount];

    // One button per board position
    private Button[] cells = new Button[cellCount];

    // Maps board position -> original letter button (source)
    private Button[] sourceButtons = new Button[cellCount];
    // Maps board position -> index of the source letter button
    private int[] sourceIndices = new int[cellCount];

    // Tracks next free board position
    private int nextFreeIndex = 0;

    private int lightGreyColor = -2830128;

    /**
     * Used to resolve drawable names at run time, looking them up in the application's package.
     */
    private Context context;

    /**
     * Appended to each drawable base name before the lookup, for example shape_square_grey_small
     * followed by the suffix.
     */
    private String drawableSuffix;

    // Stored but not read by this class
    private boolean examMode;

    /**
     * examMode is a Boolean, so a null argument throws NullPointerException when it is unboxed
     * into the field. No buttons are known yet, and addLetter or fillCell would throw before init
     * binds them.
     */
    public WordBoard(Boolean examMode,
                     Context appContext, String trophyType, String drawable_scale_suffix) {
        this.examMode = examMode;
        this.context = appContext;
        this.trophyType = trophyType;
        this.drawableSuffix = drawable_scale_suffix;
        // Every cell starts empty (0), which is also the Java default for a new int array.
        for (int i = 0; i < cellCount; i++) {
            cellStates[i] = 0;
        }
    }




    //reset filled cells to the default background and black text
    public void resetFilledCells() {
        // Only placed (1) and hint (-2) cells change; empty and hidden cells keep their look. Hint
        // cells lose their grey text here and turn black like placed letters.
        for (int i = 0; i < cellCount; i++) {
            if (cellStates[i] == 1 || cellStates[i] == -2) {
                // getIdentifier returns 0 when no drawable matches the name, and
                // setBackgroundResource(0) then removes the background instead of failing.
                int bg_path =  context.getResources().
                        getIdentifier("@drawable/shape_square_grey_small" + drawableSuffix,
                                "drawable", context.getApplicationContext().getPackageName());
                cells[i].setBackgroundResource(bg_path);
                cells[i].setTextColor(Color.BLACK);
            }
        }
    }




    //mark filled cells as correct
    public void markCorrect() {
        // Uses the same cell filter as resetFilledCells but the green drawable. The text is forced
        // black, so hint cells no longer show grey.
        for (int i = 0; i < cellCount; i++) {
            if (cellStates[i] == 1 ||cellStates[i] == -2) {
                int bg_correct_path =  context.getResources().
                        getIdentifier("@drawable/shape_green_correct_minigame5" + drawableSuffix,
                                "drawable", context.getApplicationContext().getPackageName());

                cells[i].setBackgroundResource(bg_correct_path);
                cells[i].setTextColor(Color.BLACK);
            }
        }
    }

    //return filled cells to the default grey background
    public void clearCellBackgrounds() {
        // Unlike resetFilledCells, this leaves the text colour alone, so hint cells keep their
        // grey text while the green or red background is replaced.
        for (int i=0;i<cellCount;i++){
            if (cellStates[i] == 1 ||cellStates[i] == -2) {
                int bg_default_path =  context.getResources().
                        getIdentifier("@drawable/shape_square_grey_small" + drawableSuffix,
                                "drawable", context.getApplicationContext().getPackageName());

                cells[i].setBackgroundResource(bg_default_path);
            }
        }
    }



    /**
     * The sixteen buttons must come in board order, with Button1 as cell 0, because every other
     * method indexes cells by position.
     */
    public void init(String answer, Button Button1,Button Button2,Button Button3,
                     Button Button4,Button Button5,Button Button6,Button Button7,
                     Button Button8,Button Button9,Button Button10,Button Button11,
                     Button Button12,Button Button13,Button Button14,Button Button15,
                     Button Button16){

        // Binding must come first: hideUnusedCells reads cells, and bindButtons makes every cell
        // VISIBLE, so the opposite order would show the hidden cells again. Neither step resets
        // cellStates, so states set for an earlier answer stay in place.
        bindButtons(Button1, Button2, Button3, Button4,
                Button5, Button6, Button7, Button8,
                Button9, Button10, Button11, Button12,
                Button13, Button14, Button15, Button16);
        hideUnusedCells(answer);

    }

    /**
     * Always 16; callers can use it as the bound for positions passed to returnLetter.
     */
    public int getCellCount() { return cellCount; }
    //Returns the letters currently on the board
    public String getAnswer(){
        String answer = "";
        for (int i = 0; i < cellCount; i++) {
            // Only placed and hint cells count, in board order, so empty gaps vanish. With C in
            // cell 0, cell 1 empty and T in cell 2, the result is CT.
            if (cellStates[i] != 1 && cellStates[i] != -2) continue;
            // A space hint keeps its place in the string, so a two-word answer reads back with its
            // gap.
            if (cells[i].getText().toString().equals(" ")) {
                answer += " ";
            } else {
                answer += cells[i].getText().toString();
            }
        }
        return answer;
    }

    //mark filled cells as incorrect
    public void markIncorrect() {
        // Turns placed and hint cells red but leaves the text colour, so hint letters stay grey
        // until resetFilledCells or markCorrect runs.
        for (int i = 0; i < cellCount; i++) {
            if (cellStates[i] == 1 ||cellStates[i] == -2) {
                int bg_incorrect_path =  context.getResources().
                        getIdentifier("@drawable/shape_red_incorrect_minigame5" + drawableSuffix,
                                "drawable", context.getApplicationContext().getPackageName());

                cells[i].setBackgroundResource(bg_incorrect_path);
            }
        }
    }

    // Moves a placed letter back to its source button
    public int returnLetter(int position) {
        // Only a letter placed by addLetter can go back; empty, hidden and hint cells return -1
        // and nothing changes. A position outside 0 to 15 throws ArrayIndexOutOfBoundsException.
        if (cellStates[position] != 1) {
            return -1;
        }

        cellStates[position] = 0;

        // The text moves back to the button it came from, undoing the swap in addLetter.
        // sourceButtons and sourceIndices keep their old entries, which are read only while the
        // state is 1 and are overwritten by the next addLetter at this cell.
        sourceButtons[position].setText(cells[position].getText().toString());
        cells[position].setText("");

        // Update next free index if this position is earlier
        if (nextFreeIndex > position) {
            // Keeps nextFreeIndex at the lowest empty cell. With nextFreeIndex 3, returning
            // position 1 sets it to 1, so the next addLetter refills cell 1 before cell 3.
            nextFreeIndex = position;
        }

        // Returns the index the caller passed to addLetter for this cell, telling the caller which
        // source button got its letter back.
        return sourceIndices[position];
    }

    // Puts a fixed hint letter on the board
    public void fillCell(char c, int position) {
        // position counts answer letters, not board cells: the walk skips hidden (-1) cells.
        // Because hidden cells only follow the answer, positions 0 to length-1 land on the cell
        // with the same index. Position 2 on a five-letter board counts cells 0 and 1 and stops at
        // board_index 2.
        int board_index = 0;
        int letter_index = 0;
        while (board_index < cellCount && letter_index != position){
            if (cellStates[board_index] != -1) {
                letter_index++;
            }
            board_index++;
        }
        // Once the walk has passed every cell, board_index is 16 and nothing changes; on a
        // five-letter board, position 9 ends this way.
        if (board_index != cellCount) {
            cellStates[board_index] = -2;
            //Update next free index if this is where we filled
            if (nextFreeIndex == board_index) {
                // When the hint lands on the next free cell, the scan moves on to the next cell
                // still at 0, so hints at cells 0 and 1 move nextFreeIndex from 0 to 1 and then to
                // 2. A hint further right leaves nextFreeIndex alone.
                int next = nextFreeIndex + 1;
                while (next < cellCount && cellStates[next] != 0) {
                    next++;
                }
                nextFreeIndex = next;
            }
            //When is filled, add letter to button, and make unpressable(with a color hint)
            cells[board_index].setText(c + "");
            // Disabled so the hint cannot be tapped; its grey text sets it apart from placed
            // letters until a marking method recolours it.
            cells[board_index].setEnabled(false);
            cells[board_index].setTextColor(Color.parseColor("#8f8f8f"));
            // A space hint is made INVISIBLE rather than GONE, so it keeps its slot in the layout
            // and the words stay apart, while its -2 state still adds the space in getAnswer.
            if (cells[board_index].getText().toString().equals(" ")) {
                cells[board_index].setVisibility(View.INVISIBLE);
            }


        }
    }

    // Moves a letter from a source button to the next free board position
    public int addLetter(Button letter,int index) {

        // Returns -1 only when nextFreeIndex is already 16, that is, when the previous scan found
        // no empty cell.
        if (nextFreeIndex < cellCount) {
            // The source button's text moves into the cell and the button is blanked. The caller's
            // index is stored so returnLetter can report it later.
            cellStates[nextFreeIndex] = 1;
            cells[nextFreeIndex].setText(letter.getText().toString());
            sourceButtons[nextFreeIndex] = letter;
            letter.setText("");

            // Track which letter button was used for this board position
            sourceIndices[nextFreeIndex] = index;

            // Find next free position for next call
            int next = nextFreeIndex + 1;
            // The scan passes placed, hint and hidden cells, since all are non-zero. On a
            // three-letter board, filling cells 0, 1 and 2 returns 1, 2 and then 16, and the call
            // after that returns -1.
            while (next < cellCount && cellStates[next] != 0) {
                next++;
            }
            nextFreeIndex = next;


            // Returns the new nextFreeIndex, which is 16 when the board has just filled up, not
            // the cell that was filled.
            return next;
        }
        return -1;


    }

    public void bindButtons(Button Button1,Button Button2,Button Button3,
                            Button Button4,Button Button5,Button Button6,Button Button7,
                            Button Button8,Button Button9,Button Button10,Button Button11,
                            Button Button12,Button Button13,Button Button14,Button Button15
            ,Button Button16){
        // Argument order defines board order. A null button throws NullPointerException at the
        // setVisibility calls below.
        cells[0] = Button1;
        cells[1] = Button2;
        cells[2] = Button3;
        cells[3] = Button4;
        cells[4] = Button5;
        cells[5] = Button6;
        cells[6] = Button7;
        cells[7] = Button8;
        cells[8] = Button9;
        cells[9] = Button10;
        cells[10] = Button11;
        cells[11] = Button12;
        cells[12] = Button13;
        cells[13] = Button14;
        cells[14] = Button15;
        cells[15] = Button16;
        {
            //show every cell
            cells[0].setVisibility(View.VISIBLE);
            cells[1].setVisibility(View.VISIBLE);
            cells[2].setVisibility(View.VISIBLE);
            cells[3].setVisibility(View.VISIBLE);
            cells[4].setVisibility(View.VISIBLE);
            cells[5].setVisibility(View.VISIBLE);
            cells[6].setVisibility(View.VISIBLE);
            cells[7].setVisibility(View.VISIBLE);
            cells[8].setVisibility(View.VISIBLE);
            cells[9].setVisibility(View.VISIBLE);
            cells[10].setVisibility(View.VISIBLE);
            cells[11].setVisibility(View.VISIBLE);
            cells[12].setVisibility(View.VISIBLE);
            cells[13].setVisibility(View.VISIBLE);
            cells[14].setVisibility(View.VISIBLE);
            cells[15].setVisibility(View.VISIBLE);
        }



        // Default background for every cell
        for (Button b : cells) {
            // The same drawable name is looked up for each of the 16 cells, so every cell,
            // including those hideUnusedCells hides next, starts on the grey background.
            int bg = context.getResources().getIdentifier(
                    "@drawable/shape_square_grey_small" + drawableSuffix, "drawable",
                    context.getApplicationContext().getPackageName());
            b.setBackgroundResource(bg);
        }
    }


    // Hides the cells beyond the answer length and marks them unused (-1)
    public void hideUnusedCells(String answer){

        // A null answer throws NullPointerException here. Lengths 1 to 15 hide the cells from
        // index length through 15. A length of 0, or of 16 or more, matches no branch, so every
        // cell stays visible and nextFreeIndex keeps its value.
        int size = answer.length();
        if (size == 1) {
            {
                // Length 1 leaves only cell 0 in play. Cells 1 to 15 are set to -1, so the scan in
                // addLetter and the walk in fillCell skip them.
                cellStates[1] = -1;
                cellStates[2] = -1;
                cellStates[3] = -1;
                cellStates[4] = -1;
                cellStates[5] = -1;
                cellStates[6] = -1;
                cellStates[7] = -1;
                // GONE cells take no layout space, unlike the INVISIBLE space hints made in
                // fillCell.
                cells[1].setVisibility(View.GONE);
                cells[2].setVisibility(View.GONE);
                cells[3].setVisibility(View.GONE);
                cells[4].setVisibility(View.GONE);
                cells[5].setVisibility(View.GONE);
                cells[6].setVisibility(View.GONE);
                cells[7].setVisibility(View.GONE);
                cellStates[8] = -1;
                cellStates[9] = -1;
                cellStates[10] = -1;
                cellStates[11] = -1;
                cellStates[12] = -1;
                cellStates[13] = -1;
                cellStates[14] = -1;
                cellStates[15] = -1;
                cells[8].setVisibility(View.GONE);
                cells[9].setVisibility(View.GONE);
                cells[10].setVisibility(View.GONE);
                cells[11].setVisibility(View.GONE);
                cells[12].setVisibility(View.GONE);
                cells[13].setVisibility(View.GONE);
                cells[14].setVisibility(View.GONE);
                cells[15].setVisibility(View.GONE);
                // Every branch resets nextFreeIndex to 0. A fillCell made before this call would
                // lose its move of nextFreeIndex past the hint, so hints go in after init.
                nextFreeIndex = 0;
            }
        }else if (size == 2) {
            {
                // Length 2 keeps cells 0 and 1; each later branch follows the same pattern with
                // the cut-off one cell further right.
                cellStates[2] = -1;
                cellStates[3] = -1;
                cellStates[4] = -1;
                cellStates[5] = -1;
                cellStates[6] = -1;
                cellStates[7] = -1;
                cells[2].setVisibility(View.GONE);
                cells[3].setVisibility(View.GONE);
                cells[4].setVisibility(View.GONE);
                cells[5].setVisibility(View.GONE);
                cells[6].setVisibility(View.GONE);
                cells[7].setVisibility(View.GONE);
                cellStates[8] = -1;
                cellStates[9] = -1;
                cellStates[10] = -1;
                cellStates[11] = -1;
                cellStates[12] = -1;
                cellStates[13] = -1;
                cellStates[14] = -1;
                cellStates[15] = -1;
                cells[8].setVisibility(View.GONE);
                cells[9].setVisibility(View.GONE);
                cells[10].setVisibility(View.GONE);
                cells[11].setVisibility(View.GONE);
                cells[12].setVisibility(View.GONE);
                cells[13].setVisibility(View.GONE);
                cells[14].setVisibility(View.GONE);
                cells[15].setVisibility(View.GONE);
                nextFreeIndex = 0;
            }
        } else if (size == 3) {
            {
                // For a three-letter answer such as CAT, cells 0 to 2 stay in play and 13 cells
                // are hidden.
                cellStates[3] = -1;
                cellStates[4] = -1;
                cellStates[5] = -1;
                cellStates[6] = -1;
                cellStates[7] = -1;
                cells[3].setVisibility(View.GONE);
                cells[4].setVisibility(View.GONE);
                cells[5].setVisibility(View.GONE);
                cells[6].setVisibility(View.GONE);
                cells[7].setVisibility(View.GONE);
                cellStates[8] = -1;
                cellStates[9] = -1;
                cellStates[10] = -1;
                cellStates[11] = -1;
                cellStates[12] = -1;
                cellStates[13] = -1;
                cellStates[14] = -1;
                cellStates[15] = -1;
                cells[8].setVisibility(View.GONE);
                cells[9].setVisibility(View.GONE);
                cells[10].setVisibility(View.GONE);
                cells[11].setVisibility(View.GONE);
                cells[12].setVisibility(View.GONE);
                cells[13].setVisibility(View.GONE);
                cells[14].setVisibility(View.GONE);
                cells[15].setVisibility(View.GONE);
                nextFreeIndex = 0;
            }
        }else if (size == 4) {
            {
                cellStates[4] = -1;
                cellStates[5] = -1;
                cellStates[6] = -1;
                cellStates[7] = -1;
                cells[4].setVisibility(View.GONE);
                cells[5].setVisibility(View.GONE);
                cells[6].setVisibility(View.GONE);
                cells[7].setVisibility(View.GONE);
                cellStates[8] = -1;
                cellStates[9] = -1;
                cellStates[10] = -1;
                cellStates[11] = -1;
                cellStates[12] = -1;
                cellStates[13] = -1;
                cellStates[14] = -1;
                cellStates[15] = -1;
                cells[8].setVisibility(View.GONE);
                cells[9].setVisibility(View.GONE);
                cells[10].setVisibility(View.GONE);
                cells[11].setVisibility(View.GONE);
                cells[12].setVisibility(View.GONE);
                cells[13].setVisibility(View.GONE);
                cells[14].setVisibility(View.GONE);
                cells[15].setVisibility(View.GONE);
                nextFreeIndex = 0;
            }
        }else if (size == 5) {
            {
                cellStates[5] = -1;
                cellStates[6] = -1;
                cellStates[7] = -1;
                cells[5].setVisibility(View.GONE);
                cells[6].setVisibility(View.GONE);
                cells[7].setVisibility(View.GONE);
                cellStates[8] = -1;
                cellStates[9] = -1;
                cellStates[10] = -1;
                cellStates[11] = -1;
                cellStates[12] = -1;
                cellStates[13] = -1;
                cellStates[14] = -1;
                cellStates[15] = -1;
                cells[8].setVisibility(View.GONE);
                cells[9].setVisibility(View.GONE);
                cells[10].setVisibility(View.GONE);
                cells[11].setVisibility(View.GONE);
                cells[12].setVisibility(View.GONE);
                cells[13].setVisibility(View.GONE);
                cells[14].setVisibility(View.GONE);
                cells[15].setVisibility(View.GONE);
                nextFreeIndex = 0;
            }
        }else if (size == 6) {
            {
                cellStates[6] = -1;

                cellStates[7] = -1;
                cells[6].setVisibility(View.GONE);
                cells[7].setVisibility(View.GONE);
                cellStates[8] = -1;
                cellStates[9] = -1;
                cellStates[10] = -1;
                cellStates[11] = -1;
                cellStates[12] = -1;
                cellStates[13] = -1;
                cellStates[14] = -1;
                cellStates[15] = -1;
                cells[8].setVisibility(View.GONE);
                cells[9].setVisibility(View.GONE);
                cells[10].setVisibility(View.GONE);
                cells[11].setVisibility(View.GONE);
                cells[12].setVisibility(View.GONE);
                cells[13].setVisibility(View.GONE);
                cells[14].setVisibility(View.GONE);
                cells[15].setVisibility(View.GONE);
                nextFreeIndex = 0;
            }

        }else if (size == 7) {
            {
                cellStates[7] = -1;
                cells[7].setVisibility(View.GONE);
                cellStates[8] = -1;
                cellStates[9] = -1;
                cellStates[10] = -1;
                cellStates[11] = -1;
                cellStates[12] = -1;
                cellStates[13] = -1;
                cellStates[14] = -1;
                cellStates[15] = -1;
                cells[8].setVisibility(View.GONE);
                cells[9].setVisibility(View.GONE);
                cells[10].setVisibility(View.GONE);
                cells[11].setVisibility(View.GONE);
                cells[12].setVisibility(View.GONE);
                cells[13].setVisibility(View.GONE);
                cells[14].setVisibility(View.GONE);
                cells[15].setVisibility(View.GONE);
                nextFreeIndex = 0;
            }
        }else if (size == 8) {
            {

                // In every branch, cells below the answer length are untouched, so their state and
                // visibility come from bindButtons and earlier calls.
                cellStates[8] = -1;
                cellStates[9] = -1;
                cellStates[10] = -1;
                cellStates[11] = -1;
                cellStates[12] = -1;
                cellStates[13] = -1;
                cellStates[14] = -1;
                cellStates[15] = -1;
                cells[8].setVisibility(View.GONE);
                cells[9].setVisibility(View.GONE);
                cells[10].setVisibility(View.GONE);
                cells[11].setVisibility(View.GONE);
                cells[12].setVisibility(View.GONE);
                cells[13].setVisibility(View.GONE);
                cells[14].setVisibility(View.GONE);
                cells[15].setVisibility(View.GONE);
                nextFreeIndex = 0;
            }
        }else if (size == 9) {
            {

                cellStates[9] = -1;
                cellStates[10] = -1;
                cellStates[11] = -1;
                cellStates[12] = -1;
                cellStates[13] = -1;
                cellStates[14] = -1;
                cellStates[15] = -1;
                cells[9].setVisibility(View.GONE);
                cells[10].setVisibility(View.GONE);
                cells[11].setVisibility(View.GONE);
                cells[12].setVisibility(View.GONE);
                cells[13].setVisibility(View.GONE);
                cells[14].setVisibility(View.GONE);
                cells[15].setVisibility(View.GONE);
                nextFreeIndex = 0;
            }
        }else if (size == 10) {
            {

                cellStates[10] = -1;
                cellStates[11] = -1;
                cellStates[12] = -1;
                cellStates[13] = -1;
                cellStates[14] = -1;
                cellStates[15] = -1;
                cells[10].setVisibility(View.GONE);
                cells[11].setVisibility(View.GONE);
                cells[12].setVisibility(View.GONE);
                cells[13].setVisibility(View.GONE);
                cells[14].setVisibility(View.GONE);
                cells[15].setVisibility(View.GONE);
                nextFreeIndex = 0;
            }
        }else if (size == 11) {
            {

                cellStates[11] = -1;
                cellStates[12] = -1;
                cellStates[13] = -1;
                cellStates[14] = -1;
                cellStates[15] = -1;
                cells[11].setVisibility(View.GONE);
                cells[12].setVisibility(View.GONE);
                cells[13].setVisibility(View.GONE);
                cells[14].setVisibility(View.GONE);
                cells[15].setVisibility(View.GONE);
                nextFreeIndex = 0;
            }
        }else if (size == 12) {
            {

                cellStates[12] = -1;
                cellStates[13] = -1;
                cellStates[14] = -1;
                cellStates[15] = -1;
                cells[12].setVisibility(View.GONE);
                cells[13].setVisibility(View.GONE);
                cells[14].setVisibility(View.GONE);
                cells[15].setVisibility(View.GONE);
                nextFreeIndex = 0;
            }
        }else if (size == 13) {
            {

                cellStates[13] = -1;
                cellStates[14] = -1;
                cellStates[15] = -1;
                cells[13].setVisibility(View.GONE);
                cells[14].setVisibility(View.GONE);
                cells[15].setVisibility(View.GONE);
                nextFreeIndex = 0;
            }
        }else if (size == 14) {
            {

                cellStates[14] = -1;
                cellStates[15] = -1;
                cells[14].setVisibility(View.GONE);
                cells[15].setVisibility(View.GONE);
                nextFreeIndex = 0;
            }
        }else if (size == 15) {
            {

                // Length 15 hides only the last cell; a 16-letter answer needs no hiding and has
                // no branch.
                cellStates[15] = -1;
                cells[15].setVisibility(View.GONE);
                nextFreeIndex = 0;
            }
        }

    }
}
