/*
 * Plays end-to-end game scenarios through Launcher's helpers. openGame() touches the splash and
 * opens the game from the intent it fires, and start() also accepts the licence. Time runs only
 * when the paused main looper is advanced. idle() moves it by whole seconds, and idleUntil()
 * counts from the moment the game opened, so the game clock can be hit exactly. Answers are typed
 * into the phrase field and submitted with an Enter key. The shown number is read by reflection,
 * so assertions compare against what the game holds.
 */
package com.example.numberit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Plays the game from the launcher intent, as a player does. */
@RunWith(RobolectricTestRunner.class)
public class NumberItTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by openGame(); the view, text, number and menu helpers all read through it, so they need
	 * openGame() to have run first.
	 */
	private ActivityController<? extends Activity> game;
	/**
	 * Looper uptime just after the game was set up; idleUntil() measures from here.
	 */
	private long started;

	// ---- The splash screen

	@Test
	public void splashPlaysWelcomeAndATouchOpensTheGame() throws Exception {
		Activity splash = Launcher.open(launcher()).get();
		assertTrue(splash instanceof SplashScreen);
		// After two seconds of looper time the splash is expected to show the welcome06 frame.
		idle(2);
		assertEquals(R.drawable.welcome06, frame(splash));
		touch(splash);
		// Only the touch makes the splash fire here, well within the 2 s the helper waits, and the
		// fired action names the game.
		Intent fired = Launcher.fired(2000);
		assertEquals("com.example.numberit.NumberIt", fired.getAction());
		assertTrue(Launcher.open(fired).get() instanceof numberit);
	}

	@Test
	public void leavingTheSplashEarlyDoesNotOpenTheGame() throws Exception {
		// Only wall time passes after the stop, and the looper is never advanced; the assertion
		// checks that no activity start is left behind.
		Launcher.open(launcher()).pause().stop();
		Thread.sleep(500);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// ---- The licence agreement

	@Test
	public void licenceIsShownUntilAcceptedAndDeclineClosesTheGame() throws Exception {
		openGame();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is not cancelable, so back leaves it showing.
		eula.onBackPressed();
		assertTrue(eula.isShowing());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(eula.isShowing());
		assertTrue(game.get().isFinishing());

		// Decline left the flag false, so this second start shows the licence again.
		openGame();
		press(DialogInterface.BUTTON_POSITIVE);
		// Clears recorded dialogs, so the null below proves the third start showed none.
		ShadowAlertDialog.reset();
		openGame();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---- A new number and the answer

	@Test
	public void newNumberIsShownAtTheLevelSpeedThenAsked() throws Exception {
		start();
		click(R.id.btnNewWord);
		assertTrue(number() >= 0 && number() <= 9);
		// Splitting 999 ms and 1 ms pins the first level's display time to exactly one second.
		ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, view(R.id.signwindow).getVisibility());
		assertEquals(View.GONE, view(R.id.editTextPhrase).getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, view(R.id.signwindow).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.editTextPhrase).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.btnReplay).getVisibility());
	}

	@Test
	public void rightAnswerScoresAndWrongAnswerSaysTryAgain() throws Exception {
		start();
		newNumber();
		// The cast drops the fraction, so a held 7.0 is typed as "7".
		type(String.valueOf((long) number()));
		assertEquals(R.drawable.applause01, frame(game.get()));
		assertEquals("1000", text(R.id.txtYourScore));
		// The wrong answer below is the shown number plus one, so it can never match.
		idle(10);
		newNumber();
		type(String.valueOf((long) number() + 1));
		assertEquals(R.drawable.sorry01, frame(game.get()));
		idle(10);
		assertEquals("1000", text(R.id.txtYourScore));
		assertEquals(View.VISIBLE, view(R.id.btnReplay).getVisibility());
	}

	@Test
	public void fifthRightAnswerRaisesTheLevelWithABonus() throws Exception {
		start();
		// Four right answers at 1000 each give 4000. The fifth adds 1000 plus a 1000 bonus, giving
		// 6000, and sets the rating to 1.
		for (int i = 0; i < 4; i++)
			answerRight();
		assertEquals("4000", text(R.id.txtYourScore));
		answerRight();
		assertEquals("6000", text(R.id.txtYourScore));
		assertEquals(1.0f, ((RatingBar) view(R.id.ratingBar1)).getRating(), 0);
	}

	@Test
	public void thirdWrongAnswerCostsTheLevelAmountAndIsMissed() throws Exception {
		start();
		newNumber();
		// The first two wrong tries cost nothing; the third costs 1000 and records the number via
		// Double.toString, for example "7.0".
		for (int i = 0; i < 2; i++) {
			type(String.valueOf((long) number() + 1));
			idle(10);
		}
		assertEquals("0", text(R.id.txtYourScore));
		type(String.valueOf((long) number() + 1));
		idle(10);
		assertEquals("-1000", text(R.id.txtYourScore));
		assertEquals(Double.toString(number()), ((numberit) game.get()).missedWords[0]);
		assertEquals(View.VISIBLE, view(R.id.btnNewWord).getVisibility());
	}

	@Test
	public void emptyAnswerCountsAsZero() throws Exception {
		start();
		// Typing 0 in cheat mode makes 0 the current number, so the empty answer given back in
		// play scores as 0.
		menu(R.id.helpme);
		type("0");
		idle(10);
		menu(R.id.playgame);
		type("");
		assertEquals("1000", text(R.id.txtYourScore));
	}

	// ---- Replay

	@Test
	public void replayShowsTheSameNumberAndItCanStillBeAnswered() throws Exception {
		start();
		answerRight();
		newNumber();
		// Kept to check that replay shows the same number, not a new one.
		double shown = number();
		click(R.id.btnReplay);
		assertEquals(View.VISIBLE, view(R.id.signwindow).getVisibility());
		idle(20);
		assertEquals(shown, number(), 0);
		type(String.valueOf((long) shown));
		// 2000 is the earlier right answer plus this one, so replaying did not cost points.
		assertEquals("2000", text(R.id.txtYourScore));
	}

	@Test
	public void thirdReplayCountsAsAMiss() throws Exception {
		start();
		newNumber();
		// Two replays are free; the third costs 1000 and records a miss, just as a third wrong
		// answer does.
		click(R.id.btnReplay);
		idle(20);
		click(R.id.btnReplay);
		idle(20);
		assertEquals("0", text(R.id.txtYourScore));
		click(R.id.btnReplay);
		idle(20);
		assertEquals("-1000", text(R.id.txtYourScore));
		assertEquals(Double.toString(number()), ((numberit) game.get()).missedWords[0]);
	}

	// ---- Cheat mode

	@Test
	public void cheatModeShowsNumbersAsTextAndTypedNumbersInSigns() throws Exception {
		start();
		newNumber();
		menu(R.id.helpme);
		// In cheat mode the current number is written into the answer field as text.
		assertEquals(String.valueOf((long) number()), text(R.id.editTextPhrase));
		click(R.id.btnNewWord);
		assertEquals(text(R.id.editTextPhrase), String.valueOf((long) number()));
		idle(20);
		// Typing in cheat mode makes the typed value the current number and plays it as signs.
		type("10110110");
		assertEquals(10110110, number(), 0);
		assertEquals(R.drawable.p10a, frame(game.get()));
		idle(30);
		assertEquals(View.GONE, view(R.id.signwindow).getVisibility());
		menu(R.id.playgame);
		// Back in play the typed number is still current, so entering it scores.
		type("10110110");
		assertEquals("1000", text(R.id.txtYourScore));
	}

	// ---- New game and about

	@Test
	public void newGameStartsOverAndAboutShowsTheAboutText() throws Exception {
		start();
		answerRight();
		menu(R.id.newgame);
		assertEquals("0", text(R.id.txtYourScore));
		// A new game zeroes the score, but the high score of 1000 is kept.
		assertEquals(1000, prefs().getInt("highScore", 0));
		assertEquals(View.VISIBLE, view(R.id.btnNewWord).getVisibility());
		menu(R.id.about);
		assertEquals(app.getString(R.string.aboutdialog),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	// ---- The game clock and game over

	@Test
	public void clockEndsTheGameWithResultsAndBackStartsANewOne() throws Exception {
		start();
		answerRight();
		answerRight();
		newNumber();
		// Two right answers give 2000, and the third replay costs 1000, leaving 1000 with one
		// miss.
		for (int i = 0; i < 3; i++) {
			click(R.id.btnReplay);
			idle(20);
		}
		idleUntil(250);
		assertEquals("Less than minute", text(R.id.txtTimeRemaining));
		idleUntil(295);
		assertTrue(text(R.id.txtTimeRemaining).startsWith("Countdown: "));
		idleUntil(301);

		Dialog over = ShadowDialog.getLatestDialog();
		assertTrue(over instanceof GameOverDialog && over.isShowing());
		assertEquals("Your score: 1000", text(over, R.id.TextView02));
		assertEquals("PAH! New high score", text(over, R.id.TextView03));
		// Two of three numbers were right, and 66.7% shows as 66%, so the percentage is truncated,
		// not rounded.
		assertEquals("Correct: 66%", text(over, R.id.TextView05));
		assertEquals("Missed: 1", text(over, R.id.TextView04));
		assertEquals(1, ((ListView) over.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals(1000, prefs().getInt("highScore", 0));

		over.onBackPressed();
		assertFalse(over.isShowing());
		assertEquals("0", text(R.id.txtYourScore));
		idle(10);
		// Ten seconds into the new game the bar reads 290, allowing a difference of 1.
		assertEquals(290, ((ProgressBar) view(R.id.progressBar1)).getProgress(), 1);
	}

	// ---- Stop and resume, rotation

	@Test
	public void stopKeepsScoreLevelAndLongNumberInThePreferences() throws Exception {
		start();
		answerRight();
		menu(R.id.helpme);
		type("23456789");
		idle(30);
		menu(R.id.playgame);
		// Score and level are checked in the game's own preferences after the stop.
		game.pause().stop();
		assertEquals(1000, prefs().getInt("score", 0));
		assertEquals(1, prefs().getInt("playLevel", 0));
		game.restart().resume();
		// The long number typed before the stop is still the current number after resume.
		type("23456789");
		assertEquals("2000", text(R.id.txtYourScore));
	}

	@Test
	public void rotationLaysOutAgainAndKeepsTheGame() throws Exception {
		start();
		answerRight();
		newNumber();
		Activity before = game.get();
		// The activity stays the same object after the change, so the game handles the new
		// configuration itself instead of being recreated.
		RuntimeEnvironment.setQualifiers("+land");
		game.configurationChange();
		assertSame(before, game.get());
		assertEquals("1000", text(R.id.txtYourScore));
		assertEquals(View.VISIBLE, view(R.id.btnReplay).getVisibility());
		type(String.valueOf((long) number()));
		assertEquals("2000", text(R.id.txtYourScore));
	}

	// ---- Helpers

	private Intent launcher() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	private static void touch(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		// Sends only ACTION_DOWN at the centre of the decor view, with down time, event time and
		// meta state 0; the splash responds to the down alone.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
	}

	/** The launcher intent, a touch on the splash, then the activity the splash's intent opens. */
	private void openGame() throws Exception {
		touch(Launcher.open(launcher()).get());
		game = Launcher.open(Launcher.fired(2000));
		// Taken after setup, so idleUntil(300) lands 300 s after the game became visible.
		started = SystemClock.uptimeMillis();
	}

	private void start() throws Exception {
		openGame();
		press(DialogInterface.BUTTON_POSITIVE);
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs whatever the click posted before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	private static void idle(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	private void idleUntil(int seconds) {
		// Advances by the time left to the mark: with started 1000, now 61000 and seconds 250, it
		// idles 190000 ms.
		ShadowLooper.idleMainLooper(started + seconds * 1000L - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
	}

	private View view(int id) {
		return game.get().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static int frame(Activity activity) {
		// Yields the resource id the sign image was inflated from, so frames compare as R.drawable
		// ids.
		return shadowOf(((ImageView) activity.findViewById(R.id.signwindow)).getDrawable()).getCreatedFromResId();
	}

	private double number() {
		// Reads the game's private numCurrent as a Double; renaming or retyping that field breaks
		// these tests.
		return (Double) ReflectionHelpers.getField(game.get(), "numCurrent");
	}

	private SharedPreferences prefs() {
		// This is the game's own preferences file, not the default preferences that hold the
		// licence flag.
		return app.getSharedPreferences(numberit.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private void click(int id) {
		view(id).performClick();
	}

	private void menu(int id) {
		// Opening the menu first makes sure it exists before the shadow clicks an item in it.
		game.get().openOptionsMenu();
		shadowOf(game.get()).clickMenuItem(id);
	}

	private void type(String answer) {
		EditText field = (EditText) view(R.id.editTextPhrase);
		field.setText(answer);
		// Only the Enter key-down is sent.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	private void newNumber() {
		click(R.id.btnNewWord);
		// Twenty seconds of looper time let the number finish showing before the answer is typed.
		idle(20);
	}

	private void answerRight() {
		newNumber();
		type(String.valueOf((long) number()));
		idle(10);
	}
}
