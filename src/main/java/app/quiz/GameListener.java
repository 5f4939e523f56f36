package app.quiz;

/** Host screen of a question fragment (Minigames, Minigame_2, Exam, Exam_trophy): the fragment reports to it. */
public interface GameListener {
    /** A right answer, or the round is over: the host moves on. */
    void onNextQuestion(boolean isCorrect);

    /** A wrong answer: the host counts a mistake or takes a life. */
    void onAnswered(boolean wrong);

    /** The coin help was used: the host charges its coins. */
    void onHelpRequested(String command);

    /** Whether the host is in the foreground. */
    boolean isActive();

    /** Practice progress: the count of right answers so far. */
    void onProgress(boolean isCorrect, int progress);

    /** The practice goal is reached. */
    void onDone();
}
