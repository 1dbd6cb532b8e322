/*
 * Shows the end-of-round summary in a centred, untitled dialog. The summary has the score, either
 * a new-high-score notice or the passed high score, the correct percentage and missed count, and
 * the list of skipped words. All views are filled in the themed constructor, and the plain
 * constructor leaves them unset. A back press restarts the game through the context, which must be
 * a numberit activity, then dismisses the dialog.
 */
package com.example.numberit;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

class GameOverDialog extends Dialog implements android.view.View.OnClickListener {

	Context thiscontext;
	TextView txtScore;
	TextView txtHighScore;
	TextView txtMissed;
	TextView txtPercentage;
	private ListView lv1;
	
	public GameOverDialog(Context context) {
		super(context);
	}
	
	public GameOverDialog (Context context, int theme, int NumCorrectProblems,
			int iMissed, int iHighScore, int points, String[] SkippedWords) {
		
		super(context, theme);
 
		requestWindowFeature(Window.FEATURE_NO_TITLE);//no title
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().setGravity(Gravity.CENTER);
		setContentView(R.layout.gameoverdialog);
	
		// We have points, no points or high score?
		txtScore = (TextView) findViewById(R.id.TextView02);
		txtScore.setText("Your score: "+points);
		
		txtHighScore = (TextView) findViewById(R.id.TextView03);
		// Equality, not greater-than, picks the new-high-score message, so a round that only ties
		// the passed value also shows it.
		if (points == iHighScore){
		  
	      txtHighScore.setText("PAH! New high score");
	     
		}
		else {
		  txtHighScore.setText("High score: "+iHighScore);
	    }
		
		txtMissed = (TextView) findViewById(R.id.TextView04);
	    txtPercentage = (TextView) findViewById(R.id.TextView05);

		int iTotalProcessed = iMissed + NumCorrectProblems;
				
		// This guard avoids dividing by zero when nothing was answered. For example, 6 correct and
		// 2 missed give a total of 8, and (6*100)/8 = 75 by integer division.
		if (iTotalProcessed> 0){
			int iCorrectPercentage = ((iTotalProcessed- iMissed)*100)/iTotalProcessed;
  		    txtPercentage.setText("Correct: "+iCorrectPercentage+"%");
  		    txtMissed.setText("Missed: "+iMissed);
		}
		else{
			txtPercentage.setText("");
		    txtMissed.setText("");
		}
		
		// fill the skipped words list
		ArrayList<String> ListSkipped = PrepareList(iMissed, SkippedWords);
		
		lv1 = (ListView) findViewById(R.id.listView1);
		String[] lv_arr = ListSkipped.toArray(new String[0]);
		lv1.setAdapter(new ArrayAdapter<String>(context,
		            android.R.layout.simple_list_item_1, lv_arr ));
	
		// This context is kept for onBackPressed, which casts it to numberit.
		thiscontext = context;
	    	
	}
	
	@Override
	public void onClick(View arg0) {
		}

    /**
     * The game and its timer restart before dismissing. A dialog built with the one-argument
     * constructor has a null thiscontext here.
     */
    @Override
    public void onBackPressed() {
    	
        //new game
		((numberit)thiscontext).newGame();
		((numberit)thiscontext).gameTimerInit();
		
		// Dismiss the dialog
		dismiss();
    }
	
	/**
	 * This copies the first iMissed entries, so SkippedWords must hold at least that many. Zero
	 * missed gives an empty list.
	 */
	private ArrayList<String> PrepareList(int iMissed,String[] SkippedWords ){
		
		ArrayList<String> ListSkipped = new ArrayList<String>();
		
		for (int i=0; i<iMissed; i++)
		{
		 ListSkipped.add(SkippedWords[i]);
		}
		return ListSkipped;
		
	}
	

	
}
