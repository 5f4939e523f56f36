/*
 * Runs reading practice on top of the Minigames host. onCreate puts the "minigame" extra on the
 * intent before super.onCreate, then loads four effect sounds and one sound per word into a
 * SoundPool. Each right answer comes back through onNextQuestion, which passes the new count to
 * onProgress and swaps in the next question fragment. At the goal it calls onDone and, two seconds
 * later, the base class's onNextQuestion.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.quiz.MinigameFragment;
import app.quiz.QuestionFragment;

/**
 * Reading practice (minigames 2 and 3) in the Minigames shell: each question is a MinigameFragment
 * (pick the picture for the word) or a QuestionFragment (pick the word for the picture), replaced
 * after each right answer until the goal is reached. Extras: type (topic), num (word count).
 */
public class Minigame_2 extends Minigames {

	private final ArrayList<Integer> wordOrder = new ArrayList<Integer>();
	private final Random random = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Placed before super.onCreate, so the extra is already on the intent for anything the
		// base setup reads.
		getIntent().putExtra("minigame", "2");
		super.onCreate(savedInstanceState);
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
				.setUsage(AudioAttributes.USAGE_GAME)
				.build();
		soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttributes).build();
		correctSoundId = soundPool.load(this, R.raw.sound_minigame_correct, 0);
		wrongSoundId = soundPool.load(this, R.raw.sound_minigame_wrong, 0);
		coinSoundId = soundPool.load(this, R.raw.sound_minigame_coin, 0);
		finishSoundId = soundPool.load(this, R.raw.sound_minigame_end, 0);
		// wordSoundIds.get(n - 1) is the sound of word n.
		for (int n = 1; n <= num; n++) {
			// The resource name is the topic followed by the word number, so topic "x" with n = 3
			// looks up raw x3. A missing resource gives id 0.
			wordSoundIds.add(soundPool.load(this, getResources().getIdentifier("@raw/" + topic + n,
					"raw", getPackageName()), 0));
		}
	}

	/**
	 * The next question on the next word of a shuffled cycle: the two games alternate, with two
	 * (level 1) or four (level 2) choices.
	 */
	Fragment nextQuestion() {
		// The shuffled order of 1..num is built only while the list is empty, so in practice only
		// on the first call, and it is never cleared. correctCount % num then cycles through it:
		// with num 4 and correctCount 5, the word is wordOrder.get(1).
		if (wordOrder.isEmpty()) {
			for (int n = 1; n <= num; n++) {
				wordOrder.add(n);
			}
			Collections.shuffle(wordOrder);
		}
		// Even counts get MinigameFragment and odd counts get QuestionFragment.
		Fragment question = correctCount % 2 == 0 ? new MinigameFragment() : new QuestionFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", topic);
		bundle.putInt("num", num);
		bundle.putInt("num_word", wordOrder.get(correctCount % num));
		// nextInt(2) + 1 gives 1 or 2, drawn afresh for each question.
		bundle.putInt("level", random.nextInt(2) + 1);
		bundle.putBoolean("exam", false);
		bundle.putBoolean("mostrar_articulos", showArticles);
		question.setArguments(bundle);
		return question;
	}

	/** A right answer: count it, then the next question, or at the goal the reward and the popup. */
	@Override
	public void onNextQuestion(boolean isCorrect) {
		// Once the goal is reached, later calls return here, so a duplicate answer cannot replace
		// the fragment or run onDone again.
		if (correctCount == totalCount) {
			return;
		}
		onProgress(true, correctCount + 1);
		if (correctCount < totalCount) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, nextQuestion()).commit();
		} else {
			onDone();
			// The inner Runnable needs Minigame_2.super to reach the base method, because a plain
			// onNextQuestion would land back in this override.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Minigame_2.super.onNextQuestion(true);
				}
			}, 2000);
		}
	}

	public void playWordSound(int n) {
		// Word numbers start at 1, as in the load loop, so n - 1 is the list index.
		soundPool.play(wordSoundIds.get(n - 1), 1, 1, 1, 0, 1f);
	}

	public void playWrongSound() {
		onWrongAnswer();
	}
}
