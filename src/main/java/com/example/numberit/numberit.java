/*
 * Runs a timed number game: a random number from the current level's range is turned into a list
 * of drawable frames, the frames play one by one in an ImageView, and the player types the number
 * and presses Enter to have it checked. A right answer adds playLevel * 1000 to the score, and
 * once scoreThisLevel reaches SCOREPERLEVEL the level rises, which widens the range and shortens
 * the frame delay. Three wrong checks, or a third replay, take off the same amount and record the
 * number as missed. Game state lives in fields, is written to the NumberPrefsFile
 * SharedPreferences in onStop, onDestroy and a few handlers, and is read back in onCreate and
 * onResume. A five-minute CountDownTimer fills a progress bar and opens a GameOverDialog when it
 * ends, and the number animation and the message animation share one sign window and the
 * areWeStillRunning flag.
 */
package com.example.numberit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * All game state is held in instance fields and touched from UI callbacks: click and key
 * listeners, menu handlers, timer ticks and Runnables posted to the sign window, so no locking is
 * used.
 */
public class numberit extends Activity {
	
	/**
	 * Name of the SharedPreferences file that each save and load in this activity opens with
	 * MODE_PRIVATE.
	 */
	public static final String PREFS_NAME = "NumberPrefsFile";

	private static final String TAG = "Number FS";
	
	/**
	 * Speed codes that setLevel stores in speedVal and startTimer turns into a per-frame delay:
	 * SLOW 1000 ms, MEDIUM 666 ms, FAST 333 ms, DEAF 200 ms.
	 */
	private static final int SLOW = 1;
	private static final int MEDIUM = 2;
	private static final int FAST = 3;
	private static final int DEAF = 4;

	/**
	 * Shorthands for View.VISIBLE and View.GONE, passed straight to setVisibility.
	 */
	private static int VISIBLE = View.VISIBLE;
	private static int GONE = View.GONE;
	
	private Vibrator myVib;
	private TextView txtScore;
	private EditText txtUserWord;
	private Button btnNewWord;
	private Button btnReplay;
	/**
	 * Lets the first onResume show New Word instead of Replay even when the saved iscorrect is
	 * false; that onResume clears it.
	 */
	private boolean firstTime = true;
	private RatingBar ratingBar;

	/**
	 * Shows the seconds left on timerGame; its max of 300 matches 300000 ms divided by the 1000 ms
	 * tick.
	 */
	ProgressBar progressBar1;

	/**
	 * A level rises once scoreThisLevel reaches this count; MAXLEVELS caps playLevel at 10, the
	 * highest case setLevel handles.
	 */
	private static final int SCOREPERLEVEL = 5;
	private static final int MAXLEVELS = 10;
	/**
	 * Saved in onCreateOptionsMenu so onOptionsItemSelected can show the opposite mode's item; it
	 * stays null until the menu has been created.
	 */
	private Menu mMenu;
	private TextView txtTimeRemaining;
	
	private ImageView signwindow;
	private View scorePanel;

	/**
	 * Holds one of SLOW, MEDIUM, FAST or DEAF; only setLevel writes it and only startTimer reads
	 * it.
	 */
	private int speedVal;
	
	// ********* Click Listeners
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		// One listener serves both buttons, which are told apart by view id.
		public void onClick(View v) {
			if (v.getId() == R.id.btnNewWord)
			{
				// In cheat mode the typed text is dropped so that new_num draws a random number
				// rather than parsing the edit box.
				if (cheatText)
				{
					txtUserWord.setText("");
					inputWord = "";
				}
				new_num();
			}

			if (v.getId() == R.id.btnReplay)
			{
				// Goes on from the state in memory; replayCount counts on and is saved below.
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
	
				// replayCount counts replays of the current number; with two replays done, the
				// next press makes it 3, which ends the round as a miss.
				replayCount++;
				if (replayCount > 2)
				{
					//  Did the 3 replays - should be a buzzer or something
        			long[] pattern = new long[5];
        			// A Vibrator pattern alternates wait and buzz times starting with a wait; the
        			// unset first entry is 0, so this buzzes 100 ms, pauses 500 ms, buzzes 100 ms
        			// and pauses 500 ms, and -1 plays it once.
        			pattern[1] = 100;
        			pattern[2] = 500;
        			pattern[3] = 100;
        			pattern[4] = 500;
       				myVib.vibrate(pattern, -1);
       				// save the current number
       				missedWords[missThisGame] = Double.toString(numCurrent);
       				// missThisGame is both the number of misses and the next free slot in
       				// missedWords, and the stored text is the double form of the number, e.g. 42
       				// becomes "42.0".
       				missThisGame++;
					getSorry();
					// The penalty equals what a right answer earns at this level, e.g. 3000 at
					// level 3, and the score can drop below zero.
					score = score - getScoreAmount();
		       		checkedCount = 0;
		        	replayCount = 0;
			        btnReplay.setVisibility(GONE);
			        btnNewWord.setVisibility(VISIBLE);
			        iscorrect = true;
			        txtScore.setText(Integer.toString(score));
	            	// The ended round is saved at once so that a reload sees it as settled, with
	            	// iscorrect true and no replays pending.
	            	editor.putInt("score", score);
					editor.putInt("replayCount", 0);
					editor.putBoolean("iscorrect", iscorrect);
					editor.commit();
			        // Plays the sorry frames that getSorry queued; New Word comes back when the
			        // animation ends because iscorrect is true.
			        startAnimation();
				}
				else {
					editor.putInt("replayCount", replayCount);
					editor.commit();
		        	// The frame list still holds the current number, so replayIt shows the same
		        	// sign again from its first frame.
		        	replayIt();
				}
			}
		}
	};
	
	/**
	 * Kept so that onDestroy can dismiss an open dialog.
	 */
	private GameOverDialog gameOverDialog = null;
	
	/**
	 * Counts down 300000 ms, five minutes, with a tick each second.
	 */
	private CountDownTimer timerGame = new CountDownTimer(300000, 1000) {

	     public void onTick(long millisUntilFinished) {
	    	 
	 		// While either animation plays, a tick only logs, so the time display stays as the
	 		// animation left it; the next idle tick catches up because progress comes from
	 		// millisUntilFinished.
	 		if (areWeStillRunning)
 			{
				 Log.e(TAG, "onTick-still running");
 			}
	 		else {
	 			
	 			progressBar1.setVisibility(VISIBLE);
				// Text appears only in the last minute, and under 10 s it shows whole seconds,
				// e.g. 7400 ms gives "Countdown: 7".
				if (millisUntilFinished < 60000)
				{
					txtTimeRemaining.setVisibility(VISIBLE);
					if (millisUntilFinished < 10000)
						txtTimeRemaining.setText("Countdown: " + millisUntilFinished / 1000);
					else
						txtTimeRemaining.setText("Less than minute");
				}
				else
					txtTimeRemaining.setVisibility(GONE);
				// Progress is in seconds, matching the bar's max of 300.
				progressBar1.setProgress((int)(millisUntilFinished / 1000));
	 		}
	     }
	     
	     public void onFinish() {
			txtTimeRemaining.setVisibility(GONE);
			progressBar1.setVisibility(GONE);
	        // A beaten high score is saved as soon as time runs out, before the dialog opens.
	        if (score > highScore)
	        {
	        	highScore = score;
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("highScore", highScore);
				editor.commit();
	        }
			// Passes this game's totals along with the whole missedWords array; only its first
			// missThisGame entries were filled this game.
			gameOverDialog = new GameOverDialog(numberit.this, R.style.Transparent, wordsCorrectThisGame, missThisGame, highScore, score, missedWords);
			gameOverDialog.show();
	     }
	  };
	
	/**
	 * Text of each number missed this game, filled from index 0 up to missThisGame; newGame resets
	 * the count but not the entries.
	 */
	String[] missedWords = new String[100];
	
    private String inputWord = "";
    private int score = 0;
    private int scoreThisLevel = 0;
    private int highScore = 0;
    private int missThisGame = 0;
    private int wordsCorrectThisGame = 0;
    /**
     * numMin and numMax are the inclusive bounds new_num draws from; setLevel replaces these
     * starting values.
     */
    private double numMax = 9999;
    /**
     * Starts at -1, which onConfigurationChanged reads as no number drawn yet; readPreferences
     * replaces it with the saved value or 0.
     */
    private double numCurrent = -1;
    private double numMin = 0;
    private int playLevel = 0;
    private int replayCount = 0;
    /**
     * True when the round is settled, by a right answer or a forced miss, and New Word should
     * show; false while an answer or a replay is awaited.
     */
    private boolean iscorrect = false;
    /**
     * Cheat mode: the current number is shown in a disabled edit box, Enter and New Word play a
     * new or typed number, and no answer is checked.
     */
    private boolean cheatText = false;
	/**
	 * Wrong answers to the current number; the third one ends the round as a miss.
	 */
	int checkedCount = 0;
	/**
	 * True while either animation plays; both animation loops stop on it, onTick skips updates
	 * while it is set, and onResume and onConfigurationChanged leave the buttons alone while it is
	 * set.
	 */
	boolean areWeStillRunning = false;
	/**
	 * Frame ids for the message animation; the longest list queued, from getSorryTryAgain, uses 18
	 * of the 20 slots.
	 */
	protected int[] imgMsgFrameList = new int[20];
	protected int imgMsgNumFrames = 0;
	protected int imgMsgFrameNdx = 0;
    /**
     * Delay in ms between frames for both animations, set from the level speed by startTimer and
     * to 200 or 75 by the message builders.
     */
    private int frameTime = 200;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.main);
        
        // Preferences are read before initControls so that the score text and rating bar show the
        // saved score and level.
        readPreferences();
        // initControls looks up views, so it must follow setContentView.
        initControls();
        
        getWindow().setFormat(PixelFormat.RGBA_8888); 
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        
        SimpleEula eula = new SimpleEula(this);
        eula.show();

        // Init and start the game timer
        gameTimerInit();
    }
	
	@Override
	protected void onResume() {
	    super.onResume();

    	// Reloads what onStop wrote, so after a stop replayCount is 0 and iscorrect is false,
    	// while score, level and cheat mode carry over.
    	readPreferences();
	    // set the rating bar
     	ratingBar.setRating(buildRating());

     	// set the default visibility
	    txtTimeRemaining.setVisibility(GONE);
	    progressBar1.setVisibility(GONE);
        
	    // While an animation plays, its end step sets the buttons, so only an idle screen is set
	    // up here.
	    if (!areWeStillRunning) {
		    if (cheatText){
				 btnReplay.setVisibility(VISIBLE);
		        txtScore.setVisibility(GONE);
		    }
		    else {
		        scorePanel.setVisibility(VISIBLE);
		        // After a stop the saved iscorrect is false, so Replay shows for the unanswered
		        // number; only the first resume shows New Word instead.
		        if (!iscorrect && !firstTime) {
		            btnNewWord.setVisibility(GONE);
		            btnReplay.setVisibility(VISIBLE);
		        }
		        else{
		            btnNewWord.setVisibility(VISIBLE);
		            btnReplay.setVisibility(GONE);
		            txtUserWord.setVisibility(GONE);
		            firstTime = false;
		        }
		    }
		}
		
        // The number is shown as an int, e.g. 1234.0 appears as "1234", and the box is disabled so
        // it can't be edited.
        if (cheatText){
            txtUserWord.setText(Integer.toString((int)numCurrent));
            txtUserWord.setEnabled(false);
        }
        else {
        	txtUserWord.setText("");
            txtUserWord.setEnabled(true);
        }
        
    	// Every resume restarts the game clock from the full 300 seconds.
    	gameTimerInit();
	}
    
    @Override
    protected void onDestroy() {
        // Saves a beaten high score and zeroes score, replayCount and iscorrect, so the next
        // launch starts at score 0 while the level and cheat mode written by onStop stay.
        super.onDestroy();

		// We need an Editor object to make preference changes.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (score > highScore)
			editor.putInt("highScore", score);
		editor.putInt("replayCount", 0);
		editor.putInt("score", 0);
		editor.putBoolean("iscorrect", false);

		// Commit the edits!
		editor.commit();

        // An open game-over dialog is dismissed here, before the activity's fields are cleared.
        if (gameOverDialog != null)
        {
        	gameOverDialog.dismiss();
        }
        
		// Cancelling first keeps onTick and onFinish from reaching the view fields cleared just
		// below.
		timerGame.cancel();
		
        timerGame = null;
        btnReplay = null;
        btnNewWord = null;
		signwindow = null;
		txtScore = null;
		txtTimeRemaining = null;
		myVib = null;
		numberupdater = null;
		gameOverDialog = null;
		progressBar1 = null;
		ratingBar = null;
		scorePanel = null;
		txtUserWord = null;
    }
    
    @Override
    public void onConfigurationChanged (Configuration newConfig)
    {
        // The layout is inflated again and every view field rebound, because the old views are
        // replaced; visibility is then rebuilt from the game fields.
        super.onConfigurationChanged(newConfig);
        
        setContentView(R.layout.main);

        initControls();
        txtScore.setText(Integer.toString(score));
        // While an animation plays only the sign window shows; the animation's end step restores
        // the buttons on the new views.
        if (areWeStillRunning)
        {
        	signwindow.setVisibility(VISIBLE);
        	txtUserWord.setVisibility(GONE);
        }
        else
        {
            if (cheatText)
            {
                btnReplay.setVisibility(VISIBLE);
                btnNewWord.setVisibility(VISIBLE);
            }
            else {
                // initControls hid both buttons, so one is shown again here: Replay for an
                // unanswered number, New Word otherwise or before any number exists.
                if (!iscorrect && numCurrent != -1)
                {
                	btnReplay.setVisibility(VISIBLE);
                	btnNewWord.setVisibility(GONE);
                }
                else {
                	btnNewWord.setVisibility(VISIBLE);
                	btnReplay.setVisibility(GONE);
                }
            }
        }
        if (cheatText)
        {
        	txtUserWord.setText(Integer.toString((int)numCurrent));
        	txtUserWord.setEnabled(false);
        }
        else
        {
        	txtUserWord.setText("");
            txtUserWord.setEnabled(true);
        }
    }

	@Override
	protected void onStop() {
		// Saves progress for the next load, with replayCount forced to 0 and iscorrect to false;
		// numCurrent is stored as a long, e.g. 1234.0 becomes 1234.
		super.onStop();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("cheatText", cheatText);
		editor.putInt("playLevel", playLevel);
		editor.putInt("scoreThisLevel", scoreThisLevel);
		editor.putInt("replayCount", 0);
		editor.putLong("numCurrent", (long)numCurrent);
		editor.putInt("score", score);
		editor.putBoolean("iscorrect", false);

		// Commit the edits!
		editor.commit();
	}
    
    private void readPreferences()
    {
		// Read the existing prefs
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Defaults apply on the first run: level 1, score 0, iscorrect true and numCurrent 0;
        // setLevel then makes the range and speed match the loaded level.
        cheatText = settings.getBoolean("cheatText", false);
        playLevel = settings.getInt("playLevel", 1);
        replayCount = settings.getInt("replayCount", 0);
        numCurrent = settings.getLong("numCurrent", 0);
        score = settings.getInt("score", 0);
        scoreThisLevel = settings.getInt("scoreThisLevel", 0);
        iscorrect = settings.getBoolean("iscorrect", true);
        highScore = settings.getInt("highScore", 0);
        setLevel(playLevel);
    }
    
    /**
     * Sets the speed and the inclusive draw range for a level, e.g. level 6 gives MEDIUM with 999
     * to 999999; a value outside 1 to 10 leaves the previous settings.
     */
    private void setLevel(int newLevel){
    	
    	switch (newLevel)
    	{
	    	case 1:
	    		speedVal = SLOW;
	    		numMin = 0;
	    		numMax = 9;
	    		break;
	
	    	case 2:
	    		speedVal = SLOW;
	    		numMin = 0;
	    		numMax = 99;
	    		break;
	
	    	case 3:
	    		speedVal = SLOW;
	    		numMin = 0;
	    		numMax = 999;
	    		break;
	
	    	case 4:
	    		speedVal = MEDIUM;
	    		numMin = 0;
	    		numMax = 9999;
	    		break;

	    	case 5:
	    		speedVal = MEDIUM;
	    		numMin = 0;
	    		numMax = 99999;
	    		break;

	    	case 6:
	    		speedVal = MEDIUM;
	    		numMin = 999;
	    		numMax = 999999;
	    		break;

	    	case 7:
	    		speedVal = FAST;
	    		numMin = 999;
	    		numMax = 999999;
	    		break;

	    	case 8:
	    		speedVal = FAST;
	    		numMin = 9999;
	    		numMax = 9999999;
	    		break;

	    	case 9:
	    		speedVal = FAST;
	    		numMin = 99999;
	    		numMax = 99999999;
	    		break;

	    	case 10:
	    		speedVal = DEAF;
	    		numMin = 999999;
	    		numMax = 99999999;
	    		break;
	    	}
	}

	private void initControls()
	{
        txtScore = (TextView)findViewById(R.id.txtYourScore);
        txtUserWord = (EditText)findViewById(R.id.editTextPhrase);
        txtUserWord.requestFocus();
        txtUserWord.setText("");
        txtScore.setText(Integer.toString(score));
        // Only the ACTION_DOWN of Enter is handled, so one press is acted on once; other keys
        // return false and reach the edit box.
        txtUserWord.setOnKeyListener(new View.OnKeyListener()
        {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event)
	        {
	        	boolean handled = false;
	        	
		    	  if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		                  (keyCode == KeyEvent.KEYCODE_ENTER))
		    	  {
		    		  // The text is copied before the box is cleared below, because get_input and
		    		  // new_num read inputWord, not the box.
		    		  inputWord = txtUserWord.getText().toString();
		    		  // Hide the softkeyboard
		    		  InputMethodManager imm = (InputMethodManager)getSystemService(
		    			      INPUT_METHOD_SERVICE);
		    			imm.hideSoftInputFromWindow(txtUserWord.getWindowToken(), 0);
		    		  // In cheat mode Enter plays the typed number through new_num; otherwise the
		    		  // answer is checked.
		    		  if (cheatText)
		    		  {
		    			  new_num();
		    		  }
		    		  else
		    		  {
		    			  txtUserWord.setText("");	// clear the input
		    			  check_num();
		    		  }
		    		  
		    		  handled = true;
		    	  }
		    	  
		    	  return handled;
	        }
        });
        
        btnReplay = (Button)findViewById(R.id.btnReplay);
        btnReplay.setOnClickListener(mClickListener);
        btnNewWord = (Button)findViewById(R.id.btnNewWord);
        btnNewWord.setOnClickListener(mClickListener);

        signwindow = (ImageView)findViewById(R.id.signwindow);
        
		// Element for game timer
		txtTimeRemaining = (TextView) findViewById(R.id.txtTimeRemaining);
		txtTimeRemaining.setText("Time Remaining");
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		// 300 steps, one per second of the 300000 ms game timer.
		progressBar1.setMax(300);

        myVib = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        ratingBar = (RatingBar)findViewById(R.id.ratingBar1);
     	ratingBar.setRating(buildRating());

        scorePanel = findViewById(R.id.LinearLayout02);

        // Both buttons start hidden, and each caller shows the one that fits the current state.
        btnReplay.setVisibility(GONE);
        btnNewWord.setVisibility(GONE);

        myVib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = false;
		
		switch (item.getItemId()) {
		
		case R.id.helpme:
			//Cheat Mode
	        cheatText = true;
	        item.setVisible(false);
	        txtUserWord.setText(Integer.toString((int)numCurrent));
	        mMenu.findItem(R.id.playgame).setVisible(true);
	        btnNewWord.setVisibility(VISIBLE);
	        btnReplay.setVisibility(GONE);
			handled = true;
			break;
		
		case R.id.playgame:
			//Play The Game
	        cheatText = false;
	        txtUserWord.setText("");
	        scoreThisLevel = 0;
	        item.setVisible(false);
	        mMenu.findItem(R.id.helpme).setVisible(true);
			handled = true;
			break;
		
		case R.id.newgame:
			//New Game
			newGame();
			handled = true;
			break;
			
		case R.id.about:
			String strAbout = getResources().getString(R.string.aboutdialog);
			String strAboutTitle = getResources().getString(R.string.app_name);
			alertbox(strAboutTitle, strAbout);
            handled = true;
            break;
	
		default:
			break;
		}

		// Items not handled here go to the default Activity handling.
		return (handled || super.onOptionsItemSelected(item));
	}
	
	/**
	 * Shows a cancelable dialog whose OK button only closes it, as AlertDialog buttons dismiss the
	 * dialog on their own.
	 */
	protected void alertbox(String title, String mymessage)
  	{
        new AlertDialog.Builder(this)
        .setMessage(mymessage)
           .setTitle(title)
           .setCancelable(true)
           .setNeutralButton(android.R.string.ok,
              new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton){}
              })
             .show();
        }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.signing_menu, menu);  //menu is a XML file of menu items on the MENU button
    	mMenu = menu;
    	if (cheatText)
    	{
	        mMenu.findItem(R.id.helpme).setVisible(false);
	        mMenu.findItem(R.id.playgame).setVisible(true);
    	}
    	else
    	{
	        mMenu.findItem(R.id.helpme).setVisible(true);
	        mMenu.findItem(R.id.playgame).setVisible(false);
    	}
    	return true;
    }
	
	/**
	 * Turns the level speed into the per-frame delay before the number animation starts, e.g.
	 * level 4 is MEDIUM, so 666 ms per frame; any other speedVal keeps the last frameTime.
	 */
	private void startTimer()
	{
		
		switch (speedVal)
		{
			case SLOW:
				frameTime = 1000;
				break;
				
			case MEDIUM:
				frameTime = 666;
				break;
				
			case FAST:
				frameTime = 333;
				break;
				
			case DEAF:
				frameTime = 200;
				break;
		}

		startNumberAnimation();
	}


	
	/**
	 * Marks the number as unanswered and plays its frames from the start; both a new number and a
	 * replay come through here.
	 */
	private void replayIt()
	{
		iscorrect = false;
        txtUserWord.requestFocus();
		// reset the sign animation
		imgFrameNdx = 0;
		startTimer();
	}
	
	/**
	 * Points gained or lost per answer, e.g. 7000 at level 7.
	 */
	private int getScoreAmount()
	{
		return playLevel * 1000;
	}

	private void check_num()
	{
		iscorrect = false;

		// The int input widens to double for the test, so typing 42 matches 42.0.
		if (get_input() == numCurrent)
        {
			iscorrect = true;
	        wordsCorrectThisGame++;
	        
	        // A first-try answer, with no replays, earns a vibration and applause; an answer after
	        // replays gets the shorter right animation.
	        if (replayCount == 0)
	        {
	        	// Eight entries with a 0 start wait: four 100 ms buzzes split by 100 ms pauses,
	        	// played once.
	        	long[] pattern = new long[8];
    			pattern[1] = 100;
    			pattern[2] = 100;
    			pattern[3] = 100;
    			pattern[4] = 100;
    			pattern[5] = 100;
    			pattern[6] = 100;
    			pattern[7] = 100;
    			
	        	myVib.vibrate(pattern, -1);  // No repeat
	        	getApplauseShort();
	        }
	        else
	        	getRight();
	        	
            btnReplay.setVisibility(GONE);
            btnNewWord.setVisibility(VISIBLE);
        	score = score + getScoreAmount();
        	scoreThisLevel++;
        	replayCount = 0;
       		checkedCount = 0;
       		// replayCount was zeroed just above, so this test is scoreThisLevel >= SCOREPERLEVEL,
       		// i.e. five settled right answers at this level.
       		if (scoreThisLevel >= replayCount + SCOREPERLEVEL)
       		{
      			if (!cheatText)
      			{
      	            // Levelling up pays a bonus at the old level before playLevel rises, e.g. a
      	            // fifth answer at level 2 earns 2000 plus 2000 and moves to level 3; at level
      	            // 10 the counter resets with no bonus.
      	            if (playLevel < MAXLEVELS)
      	            {
      	            	score = score + getScoreAmount();
      	            	playLevel++;
      					setLevel(playLevel);
      					ratingBar.setRating(buildRating());
      				}
      	            // This replaces the message frames queued above with the longer applause.
      	            getApplause();
      			}
      			replayCount = 0;
      			scoreThisLevel = 0;
       		}
        }
        else {
            //Not correct!
        	iscorrect = false;
       		checkedCount++;
	        btnNewWord.setVisibility(GONE);
	        btnReplay.setVisibility(VISIBLE);
	        
			long[] pattern = new long[5];
			pattern[1] = 100;
			pattern[2] = 500;
			pattern[3] = 100;
			pattern[4] = 500;
			myVib.vibrate(pattern, -1);  // No repeat
					
            // The third wrong answer settles the round as a miss, and scoreThisLevel can drop
            // below zero, which then needs more right answers to level up.
            if (checkedCount >= 3)
            {
                // why not distract them by getting a sorry animation   
                getSorry();
            	score = score - getScoreAmount();
            	scoreThisLevel--;
           		checkedCount = 0;
        		replayCount = 0;
                btnReplay.setVisibility(GONE);
                btnNewWord.setVisibility(VISIBLE);
		        iscorrect = true;
		        // Stores the miss at the current count and then raises it.
		        missedWords[missThisGame++] = Double.toString(numCurrent);
            }
            else
                getSorryTryAgain();
        }

        // The buttons are set to match the outcome, then startAnimation hides them until the
        // message ends, when doTheImageUpdate shows them again by iscorrect.
        if (iscorrect)
        {
	        btnReplay.setVisibility(GONE);
	        btnNewWord.setVisibility(VISIBLE);
        }
        else {
        	btnNewWord.setVisibility(GONE);
        	btnReplay.setVisibility(VISIBLE);
		}
        txtScore.setText(Integer.toString(score));

        startAnimation();
    }
	
	/**
	 * floor(random * (max - min + 1)) + min gives an int in min to max inclusive, e.g. level 2
	 * draws 0 to 99; the loop redraws until the number differs from the current one.
	 */
	private void new_num()
	{
		double randNum = 0;

		if (cheatText)
		{
			// With typed text in cheat mode the number is parsed from it, and parseInt throws
			// NumberFormatException for text that isn't an int.
			if (inputWord.equals(""))
			{
				do
				{
					randNum = Math.floor((Math.random() * (numMax - numMin + 1)));
					randNum += numMin;
				} while (randNum == numCurrent);
				txtUserWord.setText(Integer.toString((int)randNum));
			}
			else
				randNum = Integer.parseInt(inputWord.trim());
		}
		else
		{
			// get a different number from the last
			do
			{
				randNum = Math.floor((Math.random() * (numMax - numMin + 1)));
				randNum += numMin;
			} while (randNum == numCurrent);
		}

		set_cur_number(randNum);
	}

	/**
	 * Builds the frame list from the largest group down: millions followed by five million frames,
	 * thousands followed by two thousand frames, then the rest. E.g. 2005013 gives digit 2, five
	 * million frames, digit 5, two thousand frames, then four frames for 13, 13 in all.
	 */
	private void set_cur_number(double newNum)
	{
		numCurrent = newNum;
		imgNumFrames = 0;
		imgFrameNdx = 0;
		double numTemp = numCurrent;

		if (numTemp > 999999)
		{
			parse999(Math.floor(numTemp/1000000));		// Number of millions
			imgFrameList[imgNumFrames++] = R.drawable.p1000000a;
			imgFrameList[imgNumFrames++] = R.drawable.p1000000b;
			imgFrameList[imgNumFrames++] = R.drawable.p1000000c;
			imgFrameList[imgNumFrames++] = R.drawable.p1000000d;
			imgFrameList[imgNumFrames++] = R.drawable.p1000000e;
			numTemp = Math.floor(numTemp % 1000000);
		}
		
		if (numTemp > 999)
		{
			parse999(Math.floor(numTemp/1000));		// Number of thousands
			imgFrameList[imgNumFrames++] = R.drawable.p1000a;
			imgFrameList[imgNumFrames++] = R.drawable.p1000b;
			numTemp = Math.floor(numTemp % 1000);
		}
		
		// A zero remainder adds nothing once frames exist, e.g. 5000 ends with the thousand
		// frames; only a number with no frames at all becomes zero with its single frame.
		if (numTemp > 0)
			parse999(numTemp);
		else if (imgNumFrames == 0)
		{
			numCurrent = 0;
			imgFrameList[imgNumFrames++] = R.drawable.p0;
		}
		
		// Setting the list also starts it, so each new number plays at once.
		replayIt();
	}
	
	
	/**
	 * Appends frames for a value of 0 to 999. With a remainder of 0 or 10 to 99, the hundreds sign
	 * is followed by parse99 of the rest, e.g. 342 gives the 300 frames then 42. With a remainder
	 * of 1 to 9 it shows digit, zero or hundred marker, digit, e.g. 305 gives 3, the p0 frame when
	 * imgVersion isn't 1, then 5.
	 */
	private void parse999(double num999)
	{

		if (num999 > 99)
		{
			int hun = (int) Math.floor(num999/100);
			int rest = (int) Math.floor(num999 % 100);
			if ((rest == 0) || (rest > 9))
			{
				if ((num999 == 100) && (imgVersion == 1))
				{
					imgFrameList[imgNumFrames++] = R.drawable.p100v1a;
					imgFrameList[imgNumFrames++] = R.drawable.p100v1b;
				}
				else {
					switch (hun)
					{
						case 1:
							imgFrameList[imgNumFrames++] = R.drawable.p100a;
							imgFrameList[imgNumFrames++] = R.drawable.p100b;
							break;
						case 2:
							imgFrameList[imgNumFrames++] = R.drawable.p200a;
							imgFrameList[imgNumFrames++] = R.drawable.p200b;
							break;
						case 3:
							imgFrameList[imgNumFrames++] = R.drawable.p300a;
							imgFrameList[imgNumFrames++] = R.drawable.p300b;
							break;
						case 4:
							imgFrameList[imgNumFrames++] = R.drawable.p400a;
							imgFrameList[imgNumFrames++] = R.drawable.p400b;
							break;
						case 5:
							imgFrameList[imgNumFrames++] = R.drawable.p500a;
							imgFrameList[imgNumFrames++] = R.drawable.p500b;
							break;
						case 6:
							imgFrameList[imgNumFrames++] = R.drawable.p600a;
							imgFrameList[imgNumFrames++] = R.drawable.p600b;
							break;
						case 7:
							imgFrameList[imgNumFrames++] = R.drawable.p700a;
							imgFrameList[imgNumFrames++] = R.drawable.p700b;
							break;
						case 8:
							imgFrameList[imgNumFrames++] = R.drawable.p800a;
							imgFrameList[imgNumFrames++] = R.drawable.p800b;
							break;
						case 9:
							imgFrameList[imgNumFrames++] = R.drawable.p900a;
							imgFrameList[imgNumFrames++] = R.drawable.p900b;
							break;
					}
				}
				
				if (rest != 0)
					parse99(rest);
			}
			else
			{
				get_digit(hun);
				if (imgVersion == 1)
					imgFrameList[imgNumFrames++] = R.drawable.c100;
				else
					imgFrameList[imgNumFrames++] = R.drawable.p0;
				get_digit(rest);
			}
		}
		else
			parse99((int)num999);
	}
	
	/**
	 * Under 10 is one digit; 10 to 23 and 25 have four-frame signs; 24 and 26 to 29 have two-frame
	 * signs; 35 has its own when imgVersion is 1. Any other value is read as two digits, e.g. 40
	 * gives digits 4 and 0, and 33 gives digit 3 and then the alternate 3.
	 */
	private void parse99(int num99)
	{
		if (num99 < 10)
			get_digit(num99);
		else if ((num99 >= 24) && (num99 != 25))
		{
			if (num99 < 30)
			{
				switch (num99)
				{
					case 24:
				        imgFrameList[imgNumFrames++] = R.drawable.p24a;
				        imgFrameList[imgNumFrames++] = R.drawable.p24b;
						break;
						
					case 26:
				        imgFrameList[imgNumFrames++] = R.drawable.p26a;
				        imgFrameList[imgNumFrames++] = R.drawable.p26b;
						break;
						
					case 27:
				        imgFrameList[imgNumFrames++] = R.drawable.p27a;
				        imgFrameList[imgNumFrames++] = R.drawable.p27b;
						break;
						
					case 28:
				        imgFrameList[imgNumFrames++] = R.drawable.p28a;
				        imgFrameList[imgNumFrames++] = R.drawable.p28b;
						break;
						
					case 29:
				        imgFrameList[imgNumFrames++] = R.drawable.p29a;
				        imgFrameList[imgNumFrames++] = R.drawable.p29b;
						break;
				}
			}
			else if ((num99 == 35) && (imgVersion == 1))
			{
		        imgFrameList[imgNumFrames++] = R.drawable.p35v1a;
		        imgFrameList[imgNumFrames++] = R.drawable.p35v1b;
		        imgFrameList[imgNumFrames++] = R.drawable.p35v1c;
		        imgFrameList[imgNumFrames++] = R.drawable.p35v1d;
			}
			else
			{
				int highDigit = num99 / 10;
				int lowDigit = num99 % 10;
				get_digit(highDigit);
				// A repeated digit uses the alternate form for the second one
				if (highDigit != lowDigit)
					get_digit(lowDigit);
				else
					get_digit_right(lowDigit);
			}
		}
		else
		{
			switch (num99)
			{
				case 10:
			        imgFrameList[imgNumFrames++] = R.drawable.p10a;
			        imgFrameList[imgNumFrames++] = R.drawable.p10b;
			        imgFrameList[imgNumFrames++] = R.drawable.p10c;
			        imgFrameList[imgNumFrames++] = R.drawable.p10d;
					break;
					
				case 11:
			        imgFrameList[imgNumFrames++] = R.drawable.p11a;
			        imgFrameList[imgNumFrames++] = R.drawable.p11b;
			        imgFrameList[imgNumFrames++] = R.drawable.p11c;
			        imgFrameList[imgNumFrames++] = R.drawable.p11d;
					break;
					
				case 12:
			        imgFrameList[imgNumFrames++] = R.drawable.p12a;
			        imgFrameList[imgNumFrames++] = R.drawable.p12b;
			        imgFrameList[imgNumFrames++] = R.drawable.p12c;
			        imgFrameList[imgNumFrames++] = R.drawable.p12d;
					break;
					
				case 13:
			        imgFrameList[imgNumFrames++] = R.drawable.p13a;
			        imgFrameList[imgNumFrames++] = R.drawable.p13b;
			        imgFrameList[imgNumFrames++] = R.drawable.p13c;
			        imgFrameList[imgNumFrames++] = R.drawable.p13d;
					break;
					
				case 14:
			        imgFrameList[imgNumFrames++] = R.drawable.p14a;
			        imgFrameList[imgNumFrames++] = R.drawable.p14b;
			        imgFrameList[imgNumFrames++] = R.drawable.p14c;
			        imgFrameList[imgNumFrames++] = R.drawable.p14d;
					break;
					
				case 15:
			        imgFrameList[imgNumFrames++] = R.drawable.p15a;
			        imgFrameList[imgNumFrames++] = R.drawable.p15b;
			        imgFrameList[imgNumFrames++] = R.drawable.p15c;
			        imgFrameList[imgNumFrames++] = R.drawable.p15d;
					break;
					
				case 16:
			        imgFrameList[imgNumFrames++] = R.drawable.p16a;
			        imgFrameList[imgNumFrames++] = R.drawable.p16b;
			        imgFrameList[imgNumFrames++] = R.drawable.p16c;
			        imgFrameList[imgNumFrames++] = R.drawable.p16d;
					break;
					
				case 17:
			        imgFrameList[imgNumFrames++] = R.drawable.p17a;
			        imgFrameList[imgNumFrames++] = R.drawable.p17b;
			        imgFrameList[imgNumFrames++] = R.drawable.p17c;
			        imgFrameList[imgNumFrames++] = R.drawable.p17d;
					break;
					
				case 18:
			        imgFrameList[imgNumFrames++] = R.drawable.p18a;
			        imgFrameList[imgNumFrames++] = R.drawable.p18b;
			        imgFrameList[imgNumFrames++] = R.drawable.p18c;
			        imgFrameList[imgNumFrames++] = R.drawable.p18d;
					break;
					
				case 19:
			        imgFrameList[imgNumFrames++] = R.drawable.p19a;
			        imgFrameList[imgNumFrames++] = R.drawable.p19b;
			        imgFrameList[imgNumFrames++] = R.drawable.p19c;
			        imgFrameList[imgNumFrames++] = R.drawable.p19d;
					break;
					
				case 20:
			        imgFrameList[imgNumFrames++] = R.drawable.p20a;
			        imgFrameList[imgNumFrames++] = R.drawable.p20b;
			        imgFrameList[imgNumFrames++] = R.drawable.p20c;
			        imgFrameList[imgNumFrames++] = R.drawable.p20d;
					break;
					
				case 21:
			        imgFrameList[imgNumFrames++] = R.drawable.p21a;
			        imgFrameList[imgNumFrames++] = R.drawable.p21b;
			        imgFrameList[imgNumFrames++] = R.drawable.p21c;
			        imgFrameList[imgNumFrames++] = R.drawable.p21d;
					break;
					
				case 22:
			        imgFrameList[imgNumFrames++] = R.drawable.p22a;
			        imgFrameList[imgNumFrames++] = R.drawable.p22b;
			        imgFrameList[imgNumFrames++] = R.drawable.p22c;
			        imgFrameList[imgNumFrames++] = R.drawable.p22d;
					break;
					
				case 23:
			        imgFrameList[imgNumFrames++] = R.drawable.p23a;
			        imgFrameList[imgNumFrames++] = R.drawable.p23b;
			        imgFrameList[imgNumFrames++] = R.drawable.p23c;
			        imgFrameList[imgNumFrames++] = R.drawable.p23d;
					break;
					
				case 25:
			        imgFrameList[imgNumFrames++] = R.drawable.p25a;
			        imgFrameList[imgNumFrames++] = R.drawable.p25b;
			        imgFrameList[imgNumFrames++] = R.drawable.p25c;
			        imgFrameList[imgNumFrames++] = R.drawable.p25d;
					break;
			}
		}
	}
	
	/**
	 * An empty entry reads as 0, and so does a value below 0 or above 999999999; text that isn't
	 * an int makes parseInt throw.
	 */
	private int get_input()
	{
        int value = 0;
        
        if (inputWord.length() > 0)
        	value = Integer.parseInt(inputWord.trim());

        // If they enter a negative or too big number, reset it to zero
        if ((value < 0) || (value > 999999999))
                value = 0;

        return value;
	}
	
	/**
	 * Alternate digit frames: the r forms for 0 and 6 to 9, and the p forms instead of number01 to
	 * number05 for 1 to 5; a value outside 0 to 9 appends nothing.
	 */
	private void get_digit_right(int digit)
	{
		switch (digit)
		{
			case 0:
			    imgFrameList[imgNumFrames++] = R.drawable.p0r;
				break;
				
			case 1:
			    imgFrameList[imgNumFrames++] = R.drawable.p1;
				break;
				
			case 2:
			    imgFrameList[imgNumFrames++] = R.drawable.p2;
				break;
				
			case 3:
			    imgFrameList[imgNumFrames++] = R.drawable.p3;
				break;
				
			case 4:
			    imgFrameList[imgNumFrames++] = R.drawable.p4;
				break;
				
			case 5:
			    imgFrameList[imgNumFrames++] = R.drawable.p5;
				break;
				
			case 6:
			    imgFrameList[imgNumFrames++] = R.drawable.p6r;
				break;
				
			case 7:
			    imgFrameList[imgNumFrames++] = R.drawable.p7r;
				break;
				
			case 8:
			    imgFrameList[imgNumFrames++] = R.drawable.p8r;
				break;
				
			case 9:
			    imgFrameList[imgNumFrames++] = R.drawable.p9r;
				break;
		}
	}
	
	/**
	 * Appends one frame for a digit 0 to 9 and nothing for other values.
	 */
	private void get_digit(int digit)
	{
		
		switch (digit)
		{
			case 0:
			    imgFrameList[imgNumFrames++] = R.drawable.p0;
				break;
				
			case 1:
			    imgFrameList[imgNumFrames++] = R.drawable.number01;
				break;
				
			case 2:
			    imgFrameList[imgNumFrames++] = R.drawable.number02;
				break;
				
			case 3:
			    imgFrameList[imgNumFrames++] = R.drawable.number03;
				break;
				
			case 4:
			    imgFrameList[imgNumFrames++] = R.drawable.number04;
				break;
				
			case 5:
			    imgFrameList[imgNumFrames++] = R.drawable.number05;
				break;
				
			case 6:
			    imgFrameList[imgNumFrames++] = R.drawable.p6;
				break;
				
			case 7:
			    imgFrameList[imgNumFrames++] = R.drawable.p7;
				break;
				
			case 8:
			    imgFrameList[imgNumFrames++] = R.drawable.p8;
				break;
				
			case 9:
			    imgFrameList[imgNumFrames++] = R.drawable.p9;
				break;
		}
	}
	

	/**
	 * Queues the six short applause frames and then the same six again, twelve in all, at 200 ms
	 * each.
	 */
	private void getApplause()
	{
		imgMsgNumFrames = 0;
		frameTime = 200;
		getApplauseShort();
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.applause01;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.applause02;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.applause03;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.applause04;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.applause05;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.applause06;
	}
	
	private void getApplauseShort()
	{
		// Each message builder starts the list over and sets frameTime, which lasts until
		// startTimer sets it for the next number.
		imgMsgNumFrames = 0;
		frameTime = 200;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.applause01;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.applause02;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.applause03;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.applause04;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.applause05;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.applause06;
	}
	
	private void getSorry()
	{
		imgMsgNumFrames = 0;
		// Sorry frames play faster, at 75 ms each.
		frameTime = 75;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry01;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry02;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry03;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry04;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry05;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry06;
	}
	
	private void getSorryTryAgain()
	{
		// The longer sorry, 18 frames at 75 ms, plays after a wrong answer that still allows
		// another try.
		imgMsgNumFrames = 0;
		frameTime = 75;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry01;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry02;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry03;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry04;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry05;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry06;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry07;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry08;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry09;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry10;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry11;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry12;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry13;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry14;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry15;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry16;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry17;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.sorry18;
	}
	
	private void getRight()
	{
		imgMsgNumFrames = 0;
		frameTime = 200;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.right01;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.right02;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.right03;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.right04;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.right05;
        imgMsgFrameList[imgMsgNumFrames++] = R.drawable.right06;
	}
	
    /**
     * Posted by doTheNumberImageUpdate to show the next number frame after frameTime.
     */
    Runnable numberupdater = new Runnable()
    {
        public void run()
        {
            doTheNumberImageUpdate();
        }
    };
    /**
     * Holds at most 23 frame ids, the longest number the levels draw (e.g. 10,110,110). Every frame
     * appended by set_cur_number and its helpers takes one slot, and imgNumFrames is the count in use.
     */
    private int[] imgFrameList = new int[23];
    /**
     * Count of frames in use in imgFrameList; imgFrameNdx is the next one to show.
     */
    private int imgNumFrames = 0;
    private int imgFrameNdx = 0;
    /**
     * When 1, parse999 and parse99 use alternate signs for 100, 35 and the hundred marker.
     */
    private int imgVersion = 0;
    
	void startNumberAnimation()
    {
        // The flag is set before the first frame, so timer ticks skip updates while the sign
        // plays.
        areWeStillRunning = true;

        imgFrameNdx = 0;
        signwindow.setVisibility(VISIBLE);
        btnNewWord.setVisibility(GONE);
        btnReplay.setVisibility(GONE);
        scorePanel.setVisibility(GONE);
        txtUserWord.setVisibility(GONE);
        //show the animation
        doTheNumberImageUpdate();
    }
	
	/**
	 * Shows one frame per call and reschedules itself every frameTime ms while areWeStillRunning
	 * is set. The call after the last frame clears the flag, hides the sign window, restores
	 * the controls and posts no further call.
	 */
	void doTheNumberImageUpdate()
	{
        if (areWeStillRunning)
        {
            if (imgFrameNdx < imgNumFrames)
            	signwindow.setImageResource(imgFrameList[imgFrameNdx++]);
            else
            {
                areWeStillRunning = false;

                signwindow.setVisibility(GONE);
                // In cheat mode New Word and the edit box holding the number come back; an
                // unanswered number brings back Replay and the input box instead.
                if (iscorrect || cheatText)
                {
                    btnNewWord.setVisibility(VISIBLE);
                    if (cheatText)
                    	txtUserWord.setVisibility(VISIBLE);
                }
                else {
                	btnReplay.setVisibility(VISIBLE);
                	txtUserWord.setVisibility(VISIBLE);
                }
                scorePanel.setVisibility(VISIBLE);
            }

            // Tested again because the branch above may have just cleared the flag; without this
            // the loop would post one more call.
            if (areWeStillRunning)
            	signwindow.postDelayed(numberupdater, frameTime);
        }
	}
	
    /**
     * Posted by doTheImageUpdate to show the next message frame after frameTime.
     */
    Runnable updater = new Runnable()
    {
        public void run()
        {
            doTheImageUpdate();
        }
    };
	
    
    
	/**
	 * Same set-up as startNumberAnimation but for the message frames queued by the applause, right
	 * and sorry builders.
	 */
	void startAnimation()
    {
        areWeStillRunning = true;

        imgMsgFrameNdx = 0;
        signwindow.setVisibility(VISIBLE);
        btnNewWord.setVisibility(GONE);
        btnReplay.setVisibility(GONE);
        scorePanel.setVisibility(GONE);
        txtUserWord.setVisibility(GONE);
        //show the animation
        doTheImageUpdate();
    }
	
	/**
	 * Shows one message frame per call and posts the next while the flag is set; after the last
	 * frame it restores New Word when the round is settled, or Replay with the input box when it
	 * is not.
	 */
	void doTheImageUpdate()
	{
        if (areWeStillRunning)
        {
            if (imgMsgFrameNdx < imgMsgNumFrames)
            	signwindow.setImageResource(imgMsgFrameList[imgMsgFrameNdx++]);
            else
            {
                areWeStillRunning = false;

                signwindow.setVisibility(GONE);
                if (iscorrect)
                    btnNewWord.setVisibility(VISIBLE);
                else {
                	btnReplay.setVisibility(VISIBLE);
                	txtUserWord.setVisibility(VISIBLE);
                }
                scorePanel.setVisibility(VISIBLE);
            }

            if (areWeStillRunning)
            	signwindow.postDelayed(updater, frameTime);
        }
	}
	
	/**
	 * Half a star per level, e.g. level 7 gives 3.5 and level 10 gives 5.
	 */
	float buildRating()
	{
		return playLevel / 2.0f;
	}
	
	void gameTimerInit()
	{
		// Cancelling first makes each call restart the countdown from 300000 ms.
		timerGame.cancel();
		
		progressBar1.setMax(300);
		progressBar1.setVisibility(VISIBLE);
	
		timerGame.start();
	}

	/**
	 * Resets score, level and counters to a fresh game, keeps the better high score and saves
	 * both, then shows New Word; the game clock is not restarted here.
	 */
	void newGame()
	{
		if (score > highScore)
			highScore = score;
   		score = 0;
		scoreThisLevel = 0;
		playLevel = 1;
		missThisGame = 0;
		wordsCorrectThisGame = 0;
		iscorrect = false;
    	replayCount = 0;
    			
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
		editor.putInt("playLevel", playLevel);
		editor.putInt("scoreThisLevel", scoreThisLevel);
		editor.putInt("highScore", highScore);
		editor.putInt("score", score);
		editor.putInt("replayCount", replayCount);
		editor.putBoolean("iscorrect", iscorrect);

		// Commit the edits!
		editor.commit();
						
		btnReplay.setVisibility(GONE);
		btnNewWord.setVisibility(VISIBLE);
		txtUserWord.setText("");
		txtUserWord.setVisibility(GONE);
		txtScore.setText(Integer.toString(score));
		setLevel(playLevel);
		ratingBar.setRating(buildRating());
	}
}
