/*
 * Runs the tile workspace screen: it reads a level, lesson, procedure and word position from the
 * launching intent, loads lessons, procedures, tiles and words through the database access
 * classes, and shows a tray of draggable tile views above a WorkspaceView. loadWords turns a
 * word's encoded text, with "-" between rows and "+" between tiles, into positioned DataHolder
 * entries in dataList, which the WorkspaceView draws. MyTouchListener drags a translucent copy of
 * a tray or palette tile, and addViewOnDrop turns the drop point into a new DataHolder. Left and
 * right colour palettes slide in and out, and a tapped swatch opens a grid of palette tiles. Home
 * and back store the current position in the student's row.
 */
package com.calrivik.bartontiles.workspace;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.app.exception.UnSupportedMethodException;
import com.calrivik.bartontiles.data.ColorPallateInfo;
import com.calrivik.bartontiles.data.DataHolder;
import com.calrivik.bartontiles.data.Label;
import com.calrivik.bartontiles.data.LessonsData;
import com.calrivik.bartontiles.data.LevelInfo;
import com.calrivik.bartontiles.data.PalleteData;
import com.calrivik.bartontiles.data.ProcedureData;
import com.calrivik.bartontiles.data.TileData;
import com.calrivik.bartontiles.data.WordData;
import com.calrivik.bartontiles.data.WordTileData;
import com.calrivik.bartontiles.data.utils.ColorCategoryComparator;
import com.calrivik.bartontiles.data.utils.ColorPalleteUtils;
import com.calrivik.bartontiles.db.access.LessonAccess;
import com.calrivik.bartontiles.db.access.ProcedureAccess;
import com.calrivik.bartontiles.db.access.TileAccess;
import com.calrivik.bartontiles.db.access.WordAccess;
import com.calrivik.bartontiles.db.access.WordPalleteAccess;
import com.calrivik.bartontiles.db.access.WordTileAccess;
import com.calrivik.bartontiles.ui.StudentsDetailsActivity;
import com.calrivik.bartontiles.ui.dialogs.StepsLessonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Pattern;

public class WorkspaceActivity extends FragmentActivity
{
	/**
	 * Text written on the yellowLite swatch in createPalletColor; no other swatch gets text.
	 */
	private static final CharSequence TEXT_COLOR_YELLOW_LIGHT = "R";
	/**
	 * Holds the same string as COLOR_YELLOW_LITE, so setTileColor and createPalletColor match that
	 * colour name through either constant and draw it with the yellow drawable.
	 */
	private static final String COLOR_YELLOW_LIGHT   = "yellowLite";
	/**
	 * Values of status: MyTouchListener handles ACTION_MOVE and ACTION_CANCEL only while status is
	 * START_DRAGGING, so a move after the drag has ended does nothing.
	 */
	private static final int START_DRAGGING       = 0;
	private static final int STOP_DRAGGING       = 1;
	private final String COLOR_GREEN_LITE  	   	  = "greenLite";
	private final String COLOR_YELLOW_LITE = "yellowLite";	
	private final String COLOR_GREY = "grey";
	private final String COLOR_YELLOW = "yellow";
	private final String COLOR_ORANGE = "orange";
	private final String COLOR_LAVENDER = "lavender";
	private final String COLOR_TAN = "tan";
	private final String COLOR_BLUE = "blue";
	private final int MARGIN_PALLETE_COLUMN = 2;
	/**
	 * Highest level the lesson arrows can reach. At this level the title reads "Demo", "y" can
	 * take the yellow default colour in loadWords, and the step-list dialog does not open.
	 */
	public static final int LEVELS_ENABLED = 11;
	/**
	 * getPanelForColor looks a colour up here first and then in rightPalletColors. A colour in
	 * neither array maps to panel 0, so isLeftPaletteAvailable and isRightPaletteAvailable both
	 * ignore it.
	 */
	private String[] leftPalletColors = new String[] {COLOR_YELLOW,COLOR_ORANGE, COLOR_LAVENDER, COLOR_TAN, COLOR_BLUE};
	private String[] rightPalletColors = new String[] {"red", COLOR_GREEN_LITE,COLOR_YELLOW_LITE, COLOR_GREY};
	/**
	 * Category of the last tapped or built tab in openColorPallete; it is reset to "" when the
	 * current word has no categories.
	 */
	private String selectedCategory = "";
	private int selectedColorTabId = -1;
	/**
	 * Tab chosen for the tan grid. It survives reopening the grid and is set back to 0 when it is
	 * past the end of a new category list, for example 3 with only two categories.
	 */
	private int selectedColorTabIdTan;
	private int selectedColorTabIdOrange;

	/**
	 * Colour whose grid is open. A single tap on this same swatch closes the grid, and a drop from
	 * an unlocked open grid sets it back to null.
	 */
	private String expandedPalleteColor;
	private LinearLayout.LayoutParams params;
	private ImageButton ibLeftPanelExpanded;
	private ImageButton ibRightPanelExpanded;
	private ImageButton ivLeftPanel;
	private ImageButton ivRightPanel;
	/**
	 * True while the right tile grid is open, not just the swatch column. It is cleared by the
	 * grid slide-out animations and by the double-tap hide.
	 */
	private boolean rightPanelExpanded; 
	private boolean leftPanelExpanded;
	/**
	 * While locked, a palette drop leaves the open grid in place and the expanded button cannot
	 * hide the panel. createPalletColor and openColorPallete clear both lock flags.
	 */
	private boolean rightPanelLocked;
	private boolean leftPanelLocked;
	private LinearLayout liRightPanelColors;	 
	private FrameLayout liRightPanelTiles;
	private LinearLayout liLeftPanelColors;
	private FrameLayout liLeftPanelTiles;
	private LinearLayout liRightPanelGrid;
	private LinearLayout liLeftPanelGrid;
	
	private Animation animationSlideInLeft;
	private Animation animationSlideInRight;
	private Animation animationSlideOutRight;
	/**
	 * Loaded from the same resource as animationSlideOutRightGrid but kept as a separate object,
	 * so the shared end listener can tell "close the grid" from "close the grid and then hide the
	 * whole panel".
	 */
	private Animation animationSlideOutRightGridNPanel;
	private Animation animationSlideOutLeft;
	private Animation animationSlideOutLeftGridNPanel;
	private Animation animationSlideOutRightGrid;
	private Animation animationSlideOutLeftGrid;
	/**
	 * Extra right margin in px after a palette column. getExtraColumnPaddingInPallete reads entry
	 * nCol+1, so entry 0 is never read.
	 */
	private byte[] redPalleteSpaces = new byte[] {0,0,0,0,0};
	private byte[] greenPalleteSpaces = new byte[] {0,15,0,0};
	private byte[] yellowLitePalleteSpaces = new byte[] {0,0};
	/**
	 * Example: in a yellow grid, the tile at column index 0 reads entry 1 and gets a 20 px right
	 * margin, and the tile at index 5 reads entry 6 and gets 15 px. Zero entries fall back to
	 * MARGIN_PALLETE_COLUMN.
	 */
	private byte[] yellowPalleteSpaces = new byte[] {0,20,0,0,0,0,15,0};
	private byte[] orangePalleteSpaces = new byte[] {0,0,0,0};
	/**
	 * getExtraColumnPaddingInPallete reads entries 1 to 4 for the grey grid, so columns 0 to 3 get
	 * 30, 30, 20 and 20 px of right margin.
	 */
	private byte[] greyPalleteSpaces = new byte[] {30,30,30,20,20};
	private byte[] tanPalleteSpaces = new byte[] {0,0,10};
	/**
	 * Return values of getPanelForColor; 0 means the colour belongs to neither panel.
	 */
	public final int COLOR_PANEL_LEFT = 1;
	public final int COLOR_PANEL_RIGHT = 2;

	private WorkspaceView workspaceView = null;
	/**
	 * Tiles laid out on the workspace. loadWords and addViewOnDrop append to it, and resetDataList
	 * replaces it with a new list holding only the tiles flagged isInCommonArea.
	 */
	public ArrayList<DataHolder> dataList = null;
	private int xStart = 0,yStart = 0;
	private ImageView imgCollapse = null;  
	private RelativeLayout lnCommon = null;
	private boolean isExpanded = false;
	private LinearLayout lnTopContainer = null;
	/**
	 * Current level. onCreate takes it from the intent, and the lesson arrows move it by one
	 * within the purchased levels.
	 */
	public int level  = 1;
	/**
	 * Lesson id, not a list position. -1 means "not chosen yet", and setLessonList then takes the
	 * id of the lesson at lessonIndex.
	 */
	private int lesson  = -1;
	/**
	 * Id of the shown procedure. loadTiles rewrites it from procedureList, so updateReadingIndex
	 * stores the procedure on screen.
	 */
	private int procedureId = 1;
	private int wordId = 0;
	/**
	 * Position of the shown word in wordList. Moving to another lesson or procedure sets it back
	 * to 0.
	 */
	private int wordIndex = 0;
	private int lessonIndex  = 0;
	private int procedureIndex = 0;
	/**
	 * The index field of the word loadWords last showed.
	 */
	private int word = 0;

	private int tileCount = 0;
	/**
	 * Taps counted for the double-tap check. With startTime, a second tap counts as a double tap
	 * only when it comes within 300 ms of the first.
	 */
	private int clickCount = 0;
	/**
	 * -1 means no student was passed in, and updateReadingIndex then writes nothing.
	 */
	private int studentId = -1;
	private long startTime = 0;
	private ArrayList<TileData> tileList = null;
	private ArrayList<WordTileData> wordTileList = new ArrayList<WordTileData>();
	private ArrayList<WordData> wordList = null;
	private ArrayList<LinearLayout> lnRowList = null;
	private ArrayList<ProcedureData> procedureList = null;
	private ArrayList<LessonsData> lessonList = null;

	private ImageButton btnNextLesson = null;
	private ImageButton btnPrevLesson = null;
	private TextView txtLevelname = null;

	private ImageButton btnHome = null;
	private ImageButton btnNextProcedure = null;
	private ImageButton btnPrevProcedure = null;
	private TextView txtProcedurename = null;
	private ImageButton btnClearWorkspace = null;
	private ImageButton btnNextWord = null;
	private ImageButton btnPrevWord = null;
	/**
	 * Offset passed to setViewOffset when the common area is toggled; the toggle handler sets it
	 * to imageHeight + 20 just before use.
	 */
	private int height  = 0;
	/**
	 * Used with String.contains, so any substring counts, not just one letter. For example "ou"
	 * and "ei" both match and get the yellow default, while "ai" does not.
	 */
	private String vowelSet = "aeiou";

	/**
	 * Only the level-11 branch in loadWords checks this set, so there "y" and other substrings
	 * ending in "y", such as "uy", also default to yellow.
	 */
	private String yellowSet = "aeiouy";
	/**
	 * Because contains matches substrings, tokens such as "bd" or "dp" get the underline flag as
	 * well as "b", "d" and "p".
	 */
	private String underLineSet = "bdp";

	private ClipData data;
	private View.DragShadowBuilder shadowBuilder = null;
	private LinearLayout headerLayout = null;
	private FrameLayout layout;
	private int startX;
	private int startY;
	private ImageView image;
	/**
	 * Set to START_DRAGGING on ACTION_DOWN and to STOP_DRAGGING on ACTION_UP or ACTION_CANCEL.
	 */
	private int status;

	ColorPallateInfo colorInfo;
	/**
	 * Maps a colour to its swatch's child index in the panel, so a second call for the same colour
	 * replaces the swatch in place. loadColorPalletes clears it each time.
	 */
	private Hashtable<String, Integer> colorsInPallete = new Hashtable<String, Integer>();

	private LinearLayout containerLeft ;
	private LinearLayout containerRight ; 
	private LinearLayout layoutLevels; 
	private LinearLayout layoutWords;


	private WordData currentWord;

	public DisplayMetrics dm;
	/**
	 * paddingY is the gap between rows. loadWords sets paddingX to 20 at level 1 and 2 elsewhere,
	 * and addLabels and getColumnXpos use whatever value the last loadWords left.
	 */
	private int paddingY = 10;
	private int paddingX = 2;

	/**
	 * Both are set in onCreate from workspaceView.imageWidth. With imageWidth 60, labels start at
	 * x 180 and words with labels start at 180 + 2*(60-10) = 280.
	 */
	private int xLabelStartPos;
	private int xWordStartPosWithLabel;
	private ProgressDialog mProgressDialog;
	private SharedPreferences sharedpreferences;
	private float deviceDensity;
	/**
	 * Builds the views and reads the saved position from the intent. Tiles are not loaded here;
	 * onStart loads them once the lesson and procedure lists exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The workspace is rebuilt from the intent, so the step list popup is not re-created
		// without its anchor.
		super.onCreate(null);
		deviceDensity = getResources().getDisplayMetrics().density;
		// requestWindowFeature must come before setContentView, otherwise the platform rejects it,
		// so the full-screen switch for seven-inch screens is made first.
		if(BartonApp.screenSize == 7){
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }
		setContentView(R.layout.activity_workspace);		
		RelativeLayout lnCommonArea = (RelativeLayout)findViewById(R.id.lncommonarea);
		// The layout's tag tells which screen-size variant was inflated; "7" below switches the
		// WorkspaceView into its seven-inch mode.
		String tag = (String)lnCommonArea.getTag();		
		
		// Shown only by SetLevelTask; it cannot be cancelled, so it stays up until onPostExecute
		// dismisses it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Loading level");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		
		this.animationSlideInLeft = AnimationUtils.loadAnimation(this,R.anim.slide_left_in);
		this.animationSlideInRight = AnimationUtils.loadAnimation(this,R.anim.slide_right_in);
		this.animationSlideOutLeft = AnimationUtils.loadAnimation(this,R.anim.slide_left_out);
		this.animationSlideOutRight = AnimationUtils.loadAnimation(this,R.anim.slide_right_out);
		this.animationSlideOutLeftGrid = AnimationUtils.loadAnimation(this,R.anim.slide_left_out_grid);
		this.animationSlideOutRightGrid = AnimationUtils.loadAnimation(this,R.anim.slide_right_out_grid);
		this.animationSlideOutLeftGridNPanel = AnimationUtils.loadAnimation(this,R.anim.slide_left_out_grid);
		this.animationSlideOutRightGridNPanel = AnimationUtils.loadAnimation(this,R.anim.slide_right_out_grid);
		// One listener serves all six slide-out animations and tells them apart by object
		// identity. A panel slide-out hides the swatch column and shows the collapsed handle; a
		// grid slide-out clears the expanded flag; the GridNPanel variants do that and then start
		// the panel slide-out, chaining two animations.
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {								
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (animationSlideOutRight == animation) {
					  ibRightPanelExpanded.setVisibility(View.GONE); 
					  liRightPanelColors.setVisibility(View.GONE);
					  ivRightPanel.setVisibility(View.VISIBLE);
				}
				else if (animation == animationSlideOutLeft) {
					ibLeftPanelExpanded.setVisibility(View.GONE);
					liLeftPanelColors.setVisibility(View.GONE);
					ivLeftPanel.setVisibility(View.VISIBLE);
				}

				if (animationSlideOutLeftGrid == animation) {
					leftPanelExpanded = false;
					liLeftPanelGrid.setVisibility(View.GONE);
					ibLeftPanelExpanded.setVisibility(View.VISIBLE);					
				}
				else if (animation == animationSlideOutRightGrid) {
					rightPanelExpanded = false; 
				    liRightPanelGrid.setVisibility(View.GONE); 
				    ibRightPanelExpanded.setVisibility(View.VISIBLE);
				}

				if (animationSlideOutLeftGridNPanel == animation) {
					leftPanelExpanded = false;
					liLeftPanelGrid.setVisibility(View.GONE);
					ibLeftPanelExpanded.setVisibility(View.VISIBLE);
					onLeftPanelHide(ibLeftPanelExpanded);
				}
				else if (animation == animationSlideOutRightGridNPanel) {
					rightPanelExpanded = false;
					liRightPanelGrid.setVisibility(View.GONE);
					ibRightPanelExpanded.setVisibility(View.VISIBLE);				
					onRightPanelHide(ibRightPanelExpanded);
				}
			}
		};
		this.animationSlideOutRight.setAnimationListener(animationListener);
		this.animationSlideOutLeft.setAnimationListener(animationListener);
		this.animationSlideOutRightGrid.setAnimationListener(animationListener);
		this.animationSlideOutLeftGrid.setAnimationListener(animationListener);
		this.animationSlideOutRightGridNPanel.setAnimationListener(animationListener);
		this.animationSlideOutLeftGridNPanel.setAnimationListener(animationListener);
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		if(getIntent().getExtras() != null)
		{
			// Layout of the array: [level, lesson id, procedure id, word id]. Procedure and word
			// ids are read only when there are more than two entries; for {"3","12"} procedureId
			// stays 1 and wordId stays 0.
			String[] arr = getIntent().getExtras().getStringArray("reading_index");
			if (arr != null && arr.length > 0)
			{
				level = Integer.parseInt(arr[0]);
				lesson = Integer.parseInt(arr[1]);
				if (arr.length > 2) {
					procedureId = Integer.parseInt(arr[2]);
					wordId = Integer.parseInt(arr[3]);
				}
			}

			String student = getIntent().getExtras().getString("StudentId");
			if (student != null && student.length()>0) {
				// The id is trimmed before parsing, so surrounding spaces are accepted.
				studentId = Integer.parseInt(student.trim());				
			}
		}



		dataList = new ArrayList<DataHolder>();
		lnRowList = new ArrayList<LinearLayout>();
		workspaceView = (WorkspaceView) findViewById(R.id.workspaceview);
		workspaceView.setActivity(this);
		
		if (tag.equals("7")) {
			workspaceView.setIsSevenInchTab(true);
		}else {
			workspaceView.setIsSevenInchTab(false);
		}
		layout=(FrameLayout)findViewById(R.id.lnframe);
		// initPalletes posts runnables to layout, so layout must be found before this call.
		initPalletes();

		headerLayout = (LinearLayout)findViewById(R.id.top_header_Layout);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lnTopContainer = (LinearLayout)findViewById(R.id.topleft);
		lnTopContainer.setTag(1);
		findViewById(R.id.topleft).setTag(1);
		findViewById(R.id.root).setTag(2);			

		// setLeftOrRight reads this preferences file, so it is opened before that call.
		sharedpreferences = getSharedPreferences("BartonPref", MODE_PRIVATE);
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Puts the device ringer into silent mode while the workspace is in use.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

		containerLeft = (LinearLayout)findViewById(R.id.containerLeft);
		containerRight = (LinearLayout)findViewById(R.id.containerRight); 
		layoutLevels = (LinearLayout)findViewById(R.id.layoutLevels); 
		layoutWords = (LinearLayout)findViewById(R.id.layoutWords);
		setLeftOrRight();
		
		btnHome = (ImageButton)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(clickListener);

		btnNextLesson = (ImageButton)findViewById(R.id.btnLevelNext);
		btnPrevLesson = (ImageButton)findViewById(R.id.btnLevelPrev);
		btnPrevLesson.setBackgroundResource(R.drawable.prev_disabled);
		btnNextLesson.setOnClickListener(clickListener);
		btnPrevLesson.setOnClickListener(clickListener);
		txtLevelname = (TextView)findViewById(R.id.txtlevelname);

		btnNextProcedure = (ImageButton)findViewById(R.id.btnStepNext);
		btnPrevProcedure = (ImageButton)findViewById(R.id.btnStepPrev);
		btnPrevProcedure.setBackgroundResource(R.drawable.prev_disabled);
		txtProcedurename = (TextView)findViewById(R.id.txt_step);
		btnNextProcedure.setOnClickListener(clickListener);
		btnPrevProcedure.setOnClickListener(clickListener);
		txtProcedurename.setOnClickListener(clickListener);

		btnPrevWord = (ImageButton) findViewById(R.id.btnWordPrev);
		btnNextWord = (ImageButton) findViewById(R.id.btnWordNext);		
		btnPrevWord.setOnClickListener(clickListener);
		btnNextWord.setOnClickListener(clickListener);

		btnPrevWord.setBackgroundResource(R.drawable.prev_disabled); 
		btnNextWord.setBackgroundResource(R.drawable.next_disabled);
		btnPrevProcedure.setBackgroundResource(R.drawable.prev_disabled);

		btnClearWorkspace = (ImageButton)findViewById(R.id.btnEraser);
		btnClearWorkspace.setOnClickListener(clickListener);
		
		// Label positions depend on the tile width, so they are computed only after workspaceView
		// is found.
		xLabelStartPos = (workspaceView.imageWidth*3);
		xWordStartPosWithLabel = xLabelStartPos + ((workspaceView.imageWidth-10)*2);

		// The order matters: setLessonList loads the level's lessons and fills in lesson if it is
		// -1, setLessonIndexById turns the lesson id into a list position, and
		// setProcedureListOnLoad finds the procedure and word positions from the ids in the
		// intent.
		setLessonList(level);
		setLessonIndexById();
		setProcedureListOnLoad(lesson);

		lnCommon = (RelativeLayout)findViewById(R.id.lncommonarea);
		lnCommon.setTag(3);
		imgCollapse = (ImageView)findViewById(R.id.btnExpand);
		imgCollapse.setOnClickListener(clickListener);
		isExpanded = false;

		if (level > 1) {
			btnPrevLesson.setBackgroundResource(R.drawable.selector_btn_top_prev);
		}

		if (level == LEVELS_ENABLED) {
			btnPrevProcedure.setBackgroundResource(R.drawable.prev_disabled);
			btnNextProcedure.setBackgroundResource(R.drawable.next_disabled);
			btnNextLesson.setBackgroundResource(R.drawable.next_disabled);
			btnPrevLesson.setBackgroundResource(R.drawable.prev_disabled);
		}
	}


	/**
	 * Runs after onCreate and again each time the activity comes back into view, so the tray, the
	 * word and the palettes for procedureIndex are rebuilt and the common area starts collapsed.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		loadTiles(procedureIndex);
		lnCommon = (RelativeLayout)findViewById(R.id.lncommonarea);
		lnCommon.setTag(3);
		imgCollapse = (ImageView)findViewById(R.id.btnExpand);
		imgCollapse.setOnClickListener(clickListener);
		isExpanded = false;

		if (level > 1) {
			btnPrevLesson.setBackgroundResource(R.drawable.selector_btn_top_prev);
		}

		if (level == LEVELS_ENABLED) {
			btnPrevProcedure.setBackgroundResource(R.drawable.prev_disabled);
			btnNextProcedure.setBackgroundResource(R.drawable.next_disabled);
			btnNextLesson.setBackgroundResource(R.drawable.next_disabled);
			// Unlike the same block in onCreate, at the last level this leaves the previous-lesson
			// arrow in its active style.
			btnPrevLesson.setBackgroundResource(R.drawable.selector_btn_top_prev);
		}
	}
	
	/**
	 * Swaps the level and word navigation groups between the left and right containers to match
	 * the "leftHanded" preference. Each group moves only when it sits on the other side, so
	 * calling this again leaves the layout unchanged.
	 */
	private void setLeftOrRight(){
		boolean leftHanded = sharedpreferences.getBoolean("leftHanded", false);
		if (leftHanded) {
			if (!layoutLevels.getParent().equals(containerRight) && (layoutLevels.getParent().equals(containerLeft))) {
				containerRight.removeView(layoutWords);
				containerLeft.removeView(layoutLevels);

				// Index 0 puts the moved group first in its container.
				containerRight.addView(layoutLevels, 0);
				containerLeft.addView(layoutWords, 0);
			}
		}else {
			if (!layoutLevels.getParent().equals(containerLeft) && (layoutLevels.getParent().equals(containerRight))) {
				containerLeft.removeView(layoutWords);
				containerRight.removeView(layoutLevels);

				containerLeft.addView(layoutLevels, 0);
				containerRight.addView(layoutWords, 0);
			}
		}
	}


	/**
	 * Scans the whole list and keeps the last match. If the lesson id is not found, lessonIndex
	 * stays 0 and lesson becomes the first lesson's id, so an unknown id from the intent falls
	 * back to the level's first lesson.
	 */
	private void setLessonIndexById() 
	{
		int i = 0;
		lessonIndex = 0;
		for (LessonsData lessonsData : lessonList) {
			if (lessonsData.lessonId == lesson) {
				lessonIndex = i;
			}
			i++;
		}

		lesson = lessonList.get(lessonIndex).lessonId;
		setLevelName();
	}

	/**
	 * Loads the lessons of levelId. The lesson id is filled in only when it is still -1; callers
	 * that change level set lessonIndex before calling.
	 */
	private void setLessonList(int levelId)
	{
		if (lessonList!=null) {
			lessonList.clear();
		}
		LessonAccess lAccess = new LessonAccess();
		lessonList = lAccess.getAllLessonsByLevel(levelId);
		if (lesson == -1) {
			lesson = lessonList.get(lessonIndex).lessonId;
		}

		setLevelName();
	}

	/**
	 * Turns procedureId and wordId from the intent into list positions; when an id is not found
	 * the position keeps its old value. The word list is loaded for procedureId whether or not the
	 * procedure has auto-pulled words.
	 */
	private void setProcedureListOnLoad(int lessonid) {
		if (procedureList!=null) 
		{
			procedureList.clear();
		}
		ProcedureAccess procedureAccess = new ProcedureAccess();
		procedureList = procedureAccess.getProcedureData(lessonid);		
		if (procedureId > 0) {
			int iIndex = 0;
			for (ProcedureData data : procedureList) {
				if (data.id == procedureId) {
					procedureIndex = iIndex;
					break;
				}
				iIndex++;
			}
			
			WordAccess wordAccess = new WordAccess();
			wordList = wordAccess.getWordData(procedureId);
			if (wordId > 0) {
				iIndex = 0;
				for (WordData data : wordList) {
					if (data.id == wordId) {
						wordIndex = iIndex;
						break;
					}
					iIndex++;
				}
			}			
		}
		txtProcedurename.setText(procedureList.get(procedureIndex).title);		
		// With one procedure both step arrows are greyed; otherwise an arrow gets its active style
		// only when the saved position is past the start.
		if(procedureList.size() == 1){
			btnPrevProcedure.setBackgroundResource(R.drawable.prev_disabled);
			btnNextProcedure.setBackgroundResource(R.drawable.next_disabled);
		}
		else {
			if(procedureIndex > 0){
				btnPrevProcedure.setBackgroundResource(R.drawable.selector_btn_top_prev);
				btnNextProcedure.setBackgroundResource(R.drawable.selector_btn_top_next);
			}
			if (wordIndex > 0) {
				btnPrevWord.setBackgroundResource(R.drawable.selector_btn_top_prev);
				btnNextWord.setBackgroundResource(R.drawable.selector_btn_top_next);	
			}			
		}
	}
	
	/**
	 * Reloads the procedure list for lessonid without touching procedureIndex; loadProcedureData
	 * sets the index to 0 before calling, so the title shown is the first procedure's.
	 */
	private void setProcedureList(int lessonid) {
		if (procedureList!=null) 
		{
			procedureList.clear();
		}
		ProcedureAccess procedureAccess = new ProcedureAccess();
		procedureList = procedureAccess.getProcedureData(lessonid);
		txtProcedurename.setText(procedureList.get(procedureIndex).title);		
		if(procedureList.size() == 1){
			btnPrevProcedure.setBackgroundResource(R.drawable.prev_disabled);
			btnNextProcedure.setBackgroundResource(R.drawable.next_disabled);
		}
	}

	/**
	 * Loads the step's tiles and, when the step pulls words, its words too. The step's own tray is
	 * built only when the shown word brings no word tiles; otherwise loadWords has already built
	 * the tray from the word.
	 */
	private void loadTiles(int procedureIndex) 
	{
		// Keeps procedureId in step with the shown procedure, so updateReadingIndex saves it.
		procedureId = procedureList.get(procedureIndex).id;
		TileAccess tileAccess = new TileAccess();
		tileList = tileAccess.getTileData(procedureId);
		wordTileList.clear();
		tileCount = tileList.size();
		workspaceView.clearLabels();
		// Empties the tray before either tray builder below adds rows.
		clearTileFromWords();
		boolean loadWordTiles = false;		
		// A procedure with autoPullWord shows words. loadWords then builds the workspace tiles
		// and, if the word has its own tiles, the tray too; the second query only decides whether
		// the procedure's tray must still be built.
		if(procedureList.get(procedureIndex).autoPullWord > 0 ){
			WordAccess wordAccess = new WordAccess();
			wordList = wordAccess.getWordData(procedureId);
			if (wordList != null && wordList.size() > 0) {
				word = wordList.get(0).index;
				loadWords(wordIndex);
				workspaceView.invalidate();
				// This local list shadows the wordTileList field, so the field keeps the value
				// loadWords set.
				ArrayList<WordTileData> wordTileList = new ArrayList<WordTileData>();
				WordTileAccess wordTileAccess = new WordTileAccess();
				wordTileList = wordTileAccess.getWordTileData(wordList.get(wordIndex).id);
				if (wordTileList.size() > 0) {
					loadWordTiles = true;
				}
			}
			// A word procedure with no words falls back to the procedure's palettes and greys both
			// word arrows.
			if(wordList == null || wordList.size() == 0) {
				loadColorPalletes(null);
				btnNextWord.setBackgroundResource(R.drawable.next_disabled);
				btnPrevWord.setBackgroundResource(R.drawable.prev_disabled);	
			}
			else {
				btnNextWord.setBackgroundResource(R.drawable.selector_btn_top_next);	
			}
		}						
		else{
			// Clearing the list makes both word arrows return early, since they check for an empty
			// list.
			if (wordList!=null) {
				wordList.clear();						
			}
			loadColorPalletes(null);
			btnNextWord.setBackgroundResource(R.drawable.next_disabled);	
			btnPrevWord.setBackgroundResource(R.drawable.prev_disabled);
		}
		if (!loadWordTiles) {
			// One horizontal row view is made per row id returned. A tile goes into row
			// rowIndex-1, so row indexes are 1-based and must not exceed the number of rows.
			ArrayList<Integer> rowList = tileAccess.getRowList(procedureId);
			lnRowList.clear();
			lnTopContainer.removeAllViews();
			for (int i = 0; i < rowList.size(); i++) 
			{
				LinearLayout lnRow = new LinearLayout(this);
				LinearLayout.LayoutParams lnparams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lnparams.topMargin = 10;
				lnparams.gravity = Gravity.CENTER;
				lnRow.setLayoutParams(lnparams);				
				lnTopContainer.addView(lnRow);
				lnRowList.add(lnRow);
			}		
			for (int i=0; i<tileCount; i++)
			{
				TileData tileData = tileList.get(i);
				TextView textView = new TextView(this);
				textView.setDrawingCacheEnabled(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(workspaceView.imageWidth, workspaceView.imageHeight);
				params.gravity = Gravity.CENTER;
				textView.setLayoutParams(params);	
				lnRowList.get(tileData.rowIndex-1).addView(textView);
				// The margin is set after setLayoutParams, but it changes the same params object,
				// so it still applies at the next layout pass.
				if (level == 1) 
				{
					params.leftMargin = 20;
				}
				else {
					params.leftMargin = 2; 
				}
				textView.setGravity(Gravity.CENTER);

				textView.setTag(tileData);		
				textView.setTextColor(Color.BLACK);	
				textView.setIncludeFontPadding(false);
				// Hidden tiles are blanked and get no touch listener, so they keep their slot in
				// the row but cannot be dragged; setTileColor also gives them no background.
				if(tileData.hidden == 1){
					tileData.letter = "";	
				}else {					
					textView.setOnTouchListener(new MyTouchListener());
				}

				if(tileData.letter != null && tileData.letter.equals("p")){					
				}
				textView.setText(tileData.letter);
				// Called after setText, because it shrinks the font until the text fits the tile
				// width.
				setTextSizeToFit(textView);
				setTileColor(textView,tileData.color, tileData.hidden, tileData.showUnderline);
			} 
		}

	}

	/**
	 * Sets the application's update flag when the screen is destroyed, as the home button also
	 * does.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((BartonApp)getApplication()).setUpdate(true);
	}

	/**
	 * Picks the tile background from the colour name. Underlined drawables exist only for yellow
	 * and blue. Unknown names leave the background unchanged. The optional width is passed only by
	 * addPalleteTable and matters only for tan and grey.
	 */
	private void setTileColor(TextView textView, String color, int hidden, 
			int underline, int... width)
	{
		if(hidden == 1){
			return;			
		}
		// hidden is already known to be 0 here, so only the colour and the underline flag decide
		// these two branches.
		if (color.equals("yellow") && (hidden == 0 && underline == 1)) {
			textView.setBackgroundResource(R.drawable.yellow_underline);
		}
		else if (color.equals("blue") && (hidden == 0 && underline == 1)) {
			textView.setBackgroundResource(R.drawable.blue_underline);
		}

		else if (color.equals(COLOR_YELLOW) || color.equals(COLOR_YELLOW_LIGHT)) {
			textView.setBackgroundResource(R.drawable.yellow);
		}
		else if (color.equals(COLOR_BLUE)) {
			textView.setBackgroundResource(R.drawable.blue);
		}
		else if (color.equals("red")) {
			textView.setBackgroundResource(R.drawable.red);
		}
		else if (color.equals(COLOR_ORANGE)) {
			textView.setBackgroundResource(R.drawable.orange);
		}
		else if (color.equals(COLOR_LAVENDER)) {
			textView.setBackgroundResource(R.drawable.lavender);
		}
		else if (color.equals(COLOR_GREEN_LITE) || color.equals("green")) {
			textView.setBackgroundResource(R.drawable.green);
		}
		else if (color.equals(COLOR_TAN)) {
			int tileWidth = 0;
			// A width below imageWidth gives a bitmap stretched to that width with its height
			// kept; for example 40 with imageWidth 60 gives a 40-pixel-wide tan tile. Equal or
			// larger widths use the plain drawable.
			if(width.length > 0 && width[0] < workspaceView.imageWidth){
				tileWidth = width[0];
				BitmapDrawable bmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tan);
				Bitmap bmTan = bmDrawable.getBitmap();
				bmTan = Bitmap.createScaledBitmap(bmTan, tileWidth, bmTan.getHeight(), false);	

				textView.setBackgroundDrawable(new BitmapDrawable(getResources(), bmTan));
			}
			else {
				textView.setBackgroundResource(R.drawable.tan);
			}
		}
		else if(color.equals(COLOR_GREY)){
			int tileWidth = 0;
			if(width.length > 0 && width[0] < workspaceView.imageWidth){
				tileWidth = width[0];
				BitmapDrawable bmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.grey);
				Bitmap bmGrey = bmDrawable.getBitmap();
				bmGrey = Bitmap.createScaledBitmap(bmGrey, tileWidth, bmGrey.getHeight(), false);
				textView.setBackgroundDrawable(new BitmapDrawable(getResources(), bmGrey));

			}
			else {
				textView.setBackgroundResource(R.drawable.grey);
			}	
		}
	}

	/**
	 * Lays out label text from data.getLabel(): "-" separates rows and "@" separates columns.
	 * Column c sits at xLabelStartPos + c*(5*imageWidth + 40) + paddingX; with imageWidth 60 and
	 * paddingX 2, column 1 lands at 180 + 300 + 40 + 2 = 522.
	 */
	private void addLabels(WordData data)
	{
		workspaceView.clearLabels();
		String[] labelRows = data.getLabel().split("-");
		int r = getStartRow(data);
		for (int j = 0; j < labelRows.length; j++) {
			String lRow = labelRows[j];
			int columnCount = 0; 
			String[] item = lRow.split("@");
			for (String aLabel : item) {
				Label label = new Label();
				label.setText(aLabel);
				label.setX(xLabelStartPos + columnCount*5*workspaceView.imageWidth + paddingX + columnCount*40);
				// Rows start at getStartRow, so labels line up with the word rows; with
				// imageHeight 60 and start row 1, the first label row is at y 10 + 60 + 10 = 80.
				label.setY(paddingY + (r+j)* workspaceView.imageHeight + (r+j)*paddingY);
				if (isExpanded) {
					// Labels move down with the tiles when the common area is open.
					label.setY(label.getY() + workspaceView.bmCommonArea.getHeight());
					// A label pushed past the bottom of the view by the common area is flagged as
					// outside.
					if (label.getY() + workspaceView.imageHeight >= workspaceView.getHeight()){
						label.setViewOutside(true);
					}
				}
				workspaceView.addLabel(label);
				columnCount++;
			}											
		}		
	}


	/**
	 * Returns the first of five row slots so the word's rows sit in the middle: (5-n)/2 + (5-n)%2
	 * rounds up. Two rows start at slot 2, three or four at slot 1, five at slot 0.
	 */
	private int getStartRow(WordData data) {
		int numOfRowsRequired = 0;
		if (data.includeLabels == 1) {			
			String[] labelRows = data.getLabel().split("-");
			numOfRowsRequired = labelRows.length;
		}
		else {
			String[] wordRows = data.word.split("-");
			numOfRowsRequired = wordRows.length;
		}
		
		// Level 1 words of several rows get an extra row because loadWords leaves row 1 empty
		// there.
		if (level == 1) {
			if(numOfRowsRequired > 1){
				numOfRowsRequired++;
			}
		}
		
		int numOfRowsAvailable = 5;
		int startRow = ((numOfRowsAvailable - numOfRowsRequired)/2) + ((numOfRowsAvailable - numOfRowsRequired)%2); 
		return startRow;
	}


	/**
	 * Spreads the widest row's tiles evenly across the screen, with equal gaps at both ends. With
	 * a 1280 px screen, 80 px tiles and 3 columns the gap is (1280-240)/4 = 260, so loadWords puts
	 * the tiles at x 260, 600 and 940.
	 */
	private int getColumnWidth(String[] wordRows) {

		int noOfColumn = 0;
		for (String string : wordRows) {
			String[] columns = string.split(Pattern.quote("+"));
			if (columns.length > noOfColumn) {
				noOfColumn = columns.length;
			}
		}

		int extraBlankSpace = dm.widthPixels - (workspaceView.imageWidth * noOfColumn);
		int columnWidth = (extraBlankSpace/(noOfColumn+1));
		return columnWidth;
	}


	/**
	 * Builds the workspace tiles for one word. The palettes are loaded first because tile widths
	 * come from colorInfo. Each row is then split into tokens and one DataHolder is made per
	 * token, with the word's colours, the word tiles, the procedure tiles and the palette
	 * consulted in that order.
	 */
	private void loadWords(int wordIndex) 
	{
		workspaceView.clearLabels();
		// Clears the previous word's labels and overlay tile; resetDataList below keeps only the
		// common-area tiles.
		workspaceView.overlayHolder = null;
		WordData data = wordList.get(wordIndex);
		word = wordList.get(wordIndex).index;
		// The palette info is worked out once per word and kept on the WordData, so later visits
		// reuse it.
		if (data.getColorPalleteInfo() == null) {
			data.setColorPalleteInfo(ColorPalleteUtils.getWordColorPalleteInfo(data.id));
		}
		loadColorPalletes(data);
		if (data.includeLabels == 1){ 
			addLabels(data);
		}

		String[] colorArr = null;
		resetDataList();
		String[] widthToHideArr = null;
		int tokenIndex = 0;
		if (data.getWidthToHide() != null && !data.getWidthToHide().trim().equals("")) {
			// Splitting on either "-" or "+" gives one flat list across all rows, indexed by the
			// running tokenIndex rather than by the row position.
			widthToHideArr = data.getWidthToHide().split("-|" + Pattern.quote("+") );
		}						 
		String[] wordArr = getWordList(data.word);
		int rowCount = wordArr.length;
		int columnWidth = 0;
		if (data.getShowTilesInMultipleColumns() == 1) {
			columnWidth = getColumnWidth(wordArr);
		}

		if (data.color != null) {
			colorArr = getColorList(data.color);
		}


		if (wordArr != null && wordArr.length > 0) {
			int rowIndex = 0;
			WordTileAccess wordTileAccess = new WordTileAccess();
			ArrayList<WordTileData> list = wordTileAccess.getWordTileData(data.id);
			// The field is replaced, so the letter and colour lookups below see this word's tiles.
			// Only a word with its own tiles rebuilds the tray; otherwise the procedure's tray
			// from loadTiles stays.
			wordTileList = list;
			TileAccess tileAccess = new TileAccess();
			
			if (list.size() > 0) {
				loadTileFromWords(wordTileList, data.id);
			}

			int r = getStartRow(data);
			if (level == 1) 
			{
				paddingX = 20;
			}
			else {
				paddingX = 2;
			}
			int colorIndex = 0;
			// Checked once per word; when true, each row's three tiles go to the fixed x positions
			// from getColumnXpos.
			boolean multiline3ColumnWord = isMultiline3ColumnWord(data.word);
			for (String word : wordArr)
			{
				char[] arr =  word.toCharArray();
				int size = arr.length;
				String[] groupArr = null;
				
				// "+" splits a row into multi-letter tokens; a row without "+" is one tile per
				// character.
				if (word.contains("+")) {
					groupArr = getGroupWordList(word);
					size = groupArr.length;
				}
				// With digraphs on and no labels, a row without "+" splits into a single token, so
				// the whole row becomes one tile.
				if (data.getIncludesDigraphs() == 1 && !word.contains("+") && data.includeLabels != 1) {
					groupArr = getGroupWordList(word);
					size = groupArr.length;
				}
				int iTileWidth = 0;
				int iWidthToHide = 0;
				
				int wordWidth = 0;
				// When colours repeat per row, the whole colour list from index 0 is passed;
				// otherwise the slice starting at the running colorIndex, so each row's width uses
				// its own colours. Arrays.copyOfRange pads with nulls past the end.
				if (groupArr != null && groupArr.length > 0) {
					if (isRepeatColorInRows(data)) {
						wordWidth = getWordWidth(groupArr, colorArr);
					}
					else {
						wordWidth = getWordWidth(groupArr, Arrays.copyOfRange(colorArr, colorIndex, groupArr.length+colorIndex));
					}
				}
				else {
					String arr2[] = new String[word.length()];
					for (int charIndex = 0; charIndex < word.length(); charIndex++) 
					{
						arr2[charIndex] = String.valueOf(word.charAt(charIndex));
					}
					if (isRepeatColorInRows(data)) {
						wordWidth = getWordWidth(arr2, colorArr);
					}
					else {
						wordWidth = getWordWidth(arr2, Arrays.copyOfRange(colorArr, colorIndex, arr2.length+colorIndex));
					}
				}
				
				int[] columnxPos = null;
				for (int i = 0; i < size; i++) 
				{
					int tileWidth = 0;
					String colorValue = "";
					boolean isCardTile = false;
					//Add per index according to rows
					int itrColor;
					// Repeating colours restart at 0 in each row; otherwise colorIndex keeps
					// counting across rows, so row two's first tile takes the colour after row
					// one's last.
					if (isRepeatColorInRows(data)) {
						itrColor = i;
					}
					else {
						itrColor = colorIndex++;
					}
					if (colorArr != null && itrColor < colorArr.length) {
						colorValue = colorArr[itrColor];
					}
					DataHolder dataHolder = new DataHolder();
					// One more than the largest id in dataList, so ids stay unique after tiles are
					// removed.
					dataHolder.id = getMaxHolderId();

					String wordValue =String.valueOf(arr[i]);
					if (groupArr != null && groupArr.length > 0) {
						wordValue =String.valueOf(groupArr[i]);
					}
					
					PalleteData pData = null;
					// The palette supplies card-tile widths; the lookup uses the token's colour
					// when there is one and the token alone otherwise. If getCardTileWidth throws,
					// tileWidth stays 0 and the default width below is used.
					if (colorInfo != null) {
						if (colorValue != null && !colorValue.equals("")) {
							pData = colorInfo.getColorPalleteDataForWord(colorValue, wordValue);	
						}
						else {
							pData = colorInfo.getColorPalleteDataForWord(wordValue);	
						} 						
					}
					if (pData != null && pData.isCardTile()) {
						try {
							tileWidth = pData.getCardTileWidth(deviceDensity);
							isCardTile = true;
						} catch (UnSupportedMethodException e) {}
					}


					if (tileWidth == 0) {
						tileWidth = workspaceView.imageWidth;
					}
					// The three column positions depend on the first tile's width, so they are
					// computed once per row.
					if (i == 0) {
						columnxPos = getColumnXpos(tileWidth);
					}

					int widthToHide = 0;
					// Token k reads entry k-1, and the first token never shifts. Entries are
					// density-independent units scaled to pixels and add up within a row: with
					// "0+10+0" and density 2, the third tile moves left by paddingX + 20.
					if (widthToHideArr != null && tokenIndex < widthToHideArr.length && tokenIndex > 0) {
						widthToHide = Integer.parseInt(widthToHideArr[tokenIndex - 1]);
						widthToHide = Math.round((widthToHide * deviceDensity));
					}
					iWidthToHide += widthToHide;

					// Centres the row. For a 1280 px screen, three 80 px tiles and paddingX 2 the
					// row is 246 px wide and starts at 517, so the tiles sit at 517, 599 and 681.
					dataHolder.x = ((dm.widthPixels - (paddingX*size + wordWidth))/2)  +  ((paddingX*i) + iTileWidth);
					iTileWidth += tileWidth;

					// The layouts below override each other in order: labels, then evenly spread
					// columns, then the three-column form. The last that applies wins, and the
					// hidden-width shift is applied after all of them.
					if (data.includeLabels == 1)
					{						
						if (wordValue.equals("*")) {
							// A "*" slot has no padding, so the gap it leaves is exactly one tile
							// width.
							dataHolder.x = xWordStartPosWithLabel + (i*tileWidth); 
						}
						else {
							dataHolder.x = xWordStartPosWithLabel + ((paddingX+tileWidth)*i);
						}
					}

					if (data.getShowTilesInMultipleColumns() == 1) {
						dataHolder.x = (i+1)*columnWidth + i*tileWidth;
					}

					if (multiline3ColumnWord) {
						dataHolder.x = columnxPos[i]; 
					}

					if (iWidthToHide > 0) {
						dataHolder.x = dataHolder.x - (paddingX + iWidthToHide);
					}

					// At level 1 the second row skips to row index 2, leaving the empty row that
					// getStartRow made room for.
					if (level == 1 && rowCount > 1 && rowIndex == 1) {
						rowIndex++;
					}

					// Each row takes imageHeight plus paddingY. With imageHeight 60 and start row
					// 2, row 0 is at y 10 + 120 + 20 = 150.
					dataHolder.y = paddingY + ((r+rowIndex)*workspaceView.imageHeight) + ((r+rowIndex)*paddingY);
					// A fixed rowIndex on the word puts every row on that one row: with r 2 and
					// rowIndex 1, y is 10 + 2*60 + 2*10 = 150.
					if (data.rowIndex > 0) {
						dataHolder.y = paddingY + (((data.rowIndex + r)-1)*workspaceView.imageHeight) + (((data.rowIndex + r)-1)*paddingY);	
					}					

					if (isExpanded) 
					{
						dataHolder.y = dataHolder.y + workspaceView.bmCommonArea.getHeight();
						if (dataHolder.y + workspaceView.imageHeight >= workspaceView.getHeight()){
							dataHolder.isViewOutside = true;
						}
					}

					dataHolder.rowIndex = rowIndex;
					dataHolder.showUnderLine = 0;

					//Load letter from word tile first and if not found then tile.
					String letter = wordTileAccess.getLetter(wordTileList, wordValue);
					// If neither the word tiles nor the procedure tiles give a letter, the token
					// text itself is used when either list contains it, then the palette's word
					// for it, and finally "qu" and " " stand for themselves.
					if (letter.equals("")) {
						letter = tileAccess.getLetter(tileList, wordValue);
					}


					//if not found then check letter
					if (letter.equals("")){
						//Check in words letters
						if (wordTileAccess.isLetterFound(wordTileList, wordValue))
						{ 
							letter = wordValue;
						}
						//Check in tile letters
						else  if (tileAccess.isLetterFound(tileList, wordValue)){
							letter = wordValue;
						}
						//if not found then call PallateData
						else if (colorInfo != null) {
							String colorInPallete = colorInfo.getColor(wordValue);						
							
							if (colorInPallete != null) {
								letter = colorInfo.getColorWord(wordValue);
							}	
						}
						if (letter.equals("") && (wordValue.equals("qu") || wordValue.equals(" "))) {
							letter = wordValue;
						}	
					}

					//Prepare tile color: return color from word tile first if found otherwise return from tile table.
					String letterColor = null;
					// The word's tiles give the colour first and the procedure's tiles second; an
					// explicit colour from the word string still beats both.
					if(wordTileList != null && wordTileList.size() > 0){
						letterColor = wordTileAccess.getTileColor(wordTileList, letter);
					}					
					if (letterColor == null){
						letterColor = tileAccess.getTileColor(tileList, letter);
					}
					if (colorArr != null && colorArr.length > itrColor) 
					{
						dataHolder.colourTag = colorArr[itrColor];
					}
					else if (letterColor != null) 
					{
						dataHolder.colourTag = letterColor;
					}
					
					// Next the palette colour of the token is tried, and a space token with no
					// colour becomes blue.
					if(dataHolder.colourTag == null || dataHolder.colourTag.equals("")){
						if (colorInfo != null) {
							String colorInPallete = colorInfo.getColor(wordValue);
							if (colorInPallete != null) {
								dataHolder.colourTag = colorInPallete;
							}
						}
					}
					if ((dataHolder.colourTag == null || dataHolder.colourTag.equals(""))
							&& wordValue.equals(" ")){
						dataHolder.colourTag = COLOR_BLUE;	
					}
					
					//If still no color tag: vowels are yellow ("y" too at level 11), "*" gets none, others blue.
					if(dataHolder.colourTag == null){
						// Uses contains, so for example "ou" gets yellow because it appears in
						// "aeiou".
						if (vowelSet.contains(wordValue)) {
							dataHolder.colourTag = "yellow";
						}
						else if(yellowSet.contains(wordValue) && level == LEVELS_ENABLED){
							dataHolder.colourTag = COLOR_YELLOW;
						}
						else if (wordValue.equals("*")) {
							dataHolder.colourTag = "";
						}
						else{
							dataHolder.colourTag = COLOR_BLUE;
						}
					}					

					if (underLineSet.contains(wordValue)) {
						dataHolder.showUnderLine = 1;
					}

					dataHolder.tag = dataList.size();
					dataHolder.letter = letter; 

					// A "*" slot never gets a colour, so the check below skips it. Its width and
					// index were still counted, so it leaves a gap.
					if (wordValue.equals("*")){
						dataHolder.colourTag = "";
					}
					// A space with a colour is marked as a blank tile.
					if(dataHolder.letter.equals(" ") && dataHolder.colourTag != null 
							&& !dataHolder.colourTag.equals("")){
						dataHolder.setBlankTile(true);
					}

					// Tokens with no colour get no DataHolder; only "*" slots reach this point
					// without one.
					if (dataHolder.colourTag !=null && dataHolder.colourTag.length() > 0) {
						dataHolder.setTileWidth(tileWidth);
						dataHolder.setCardTile(isCardTile);
						dataList.add(dataHolder);
					}
					tokenIndex ++;
				}
				rowIndex++;
			}
		}
	}
	/**
	 * True when every tile is on row 1, or when the list is empty.
	 */
	private boolean checkIsInSingleRow(ArrayList<WordTileData> wordTileList) 
	{
		boolean isInSingleRow = true;
		int rowIndex = 1;
		for (WordTileData tileData : wordTileList) 
		{
			if (rowIndex != tileData.rowIndex) {
				isInSingleRow = false;
			}
		}
		return isInSingleRow;
	}

	/**
	 * Removes every row of the tray together with its tile views.
	 */
	private void clearTileFromWords() {

		lnRowList.clear();
		lnTopContainer.removeAllViews();
	} 

	/**
	 * Builds the tray from a word's own tiles. Each WordTileData is copied into a TileData, so
	 * dragging, the second letter and rotation work as they do for procedure tiles. Hidden tiles
	 * keep their slot but get no letter, text or touch listener.
	 */
	private void loadTileFromWords(ArrayList<WordTileData> wordTileList, int wordId)
	{

		WordTileAccess tileAccess = new WordTileAccess();
		// Row ids come from the word-tile table for this word, and each tile goes into row
		// rowIndex-1.
		ArrayList<Integer> rowList = tileAccess.getRowList(wordId);
		lnRowList.clear();
		lnTopContainer.removeAllViews();
		for (int i = 0; i < rowList.size(); i++) 
		{
			LinearLayout lnRow = new LinearLayout(this);
			LinearLayout.LayoutParams lnparams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lnparams.topMargin = 10;
			lnparams.gravity = Gravity.CENTER;
			lnRow.setLayoutParams(lnparams);				
			lnTopContainer.addView(lnRow);
			lnRowList.add(lnRow);
		}		
		for (int i=0; i < wordTileList.size(); i++)
		{
			WordTileData tileData = wordTileList.get(i);
			TileData data = new TileData();
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(workspaceView.imageWidth, workspaceView.imageHeight);
			params.gravity = Gravity.CENTER;
			textView.setLayoutParams(params);	
			lnRowList.get(tileData.rowIndex-1).addView(textView);
			if (level == 1) 
			{
				params.leftMargin = 20;
			}
			else {
				params.leftMargin = 2; 
			}
			textView.setGravity(Gravity.CENTER);
			textView.setGravity(Gravity.CENTER);
			textView.setIncludeFontPadding(false);
			textView.setDrawingCacheEnabled(true);
			textView.setTextColor(Color.BLACK);	

			if(tileData.getLetter() != null && tileData.getLetter().equals("p")){					
			}
			if(tileData.hidden != 1){
				data.letter = tileData.getLetter();
			}
			data.color = tileData.color;
			data.showUnderline = tileData.showUnderLine;
			data.rowIndex = tileData.rowIndex;
			data.letter2 = tileData.letter2;
			data.letter2Character = tileData.letter2Character;
			data.color2 = tileData.color2;
			data.showSecondLetter = tileData.showSecondLetter;
			data.rotatedAngle = tileData.rotatedAngle;
			data.supportRotation = tileData.supportRotation;
			data.hidden = tileData.hidden;
			textView.setTag(data);
			if(tileData.hidden != 1){
				textView.setOnTouchListener(new MyTouchListener());	
			}
			if(tileData.hidden != 1){
				textView.setText(tileData.getLetter());
			}
			setTextSizeToFit(textView);
			setTileColor(textView, tileData.color, tileData.hidden, tileData.showUnderLine);
		}
		workspaceView.invalidate();
	}
	private String[] getGroupWordList(String word) 
	{
		return word.split(Pattern.quote("+"));
	}
	private String[] getWordList(String word) 
	{
		return word.split("-");
	}

	private String[] getColorList(String color) 
	{
		return color.split("-");
	}
	private String[] getLessonTagList(String tag) 
	{
		return tag.split(",");
	}

	
	/**
	 * Draws the letter into a square copy of the tile bitmap, using its width for both sides,
	 * rotated by the tile's angle about the middle of the tile. The letter is centred horizontally
	 * by its measured width and vertically by half of ascent plus descent, less 2 px.
	 */
	private Bitmap getRotatedBitmap(Bitmap bmTile, TileData tiledata)
	{
		Bitmap srcBitmap = Bitmap.createScaledBitmap(bmTile, bmTile.getWidth(), bmTile.getWidth(), false);
		float textWidth = workspaceView.paintText.measureText(tiledata.letter);
		Canvas canvas = new Canvas(srcBitmap);	
		canvas.save();
		canvas.rotate(tiledata.rotatedAngle, workspaceView.imageWidth / 2 , workspaceView.imageHeight/2);
		canvas.drawText(tiledata.letter, (srcBitmap.getWidth())/2 - textWidth/2, (srcBitmap.getHeight())/2 -2 - (workspaceView.paintText.descent() + workspaceView.paintText.ascent())/2 ,workspaceView.paintText);	
		canvas.restore();
		return srcBitmap;
	}
	/**
	 * Called on the second tap. Within 300 ms of the first it shows color2 and letter2 (or blank
	 * text) and sets isDoubleTapConfirmed, so the next drop places the second form. A slower tap
	 * starts a new count and brings back the first letter.
	 */
	public void showSecondLetter(View view, TileData tiledata)
	{
		if(System.currentTimeMillis() - startTime <= 300){
			clickCount = 0;
			// The drawing cache is dropped and turned back on, so the next drag snapshot shows the
			// new text.
			view.destroyDrawingCache();
			if(tiledata.color2 != null && tiledata.color2.length() > 0){					
				setTileColor((TextView)view, tiledata.color2, tiledata.hidden, tiledata.showUnderline);
			}
			if(tiledata.letter2 != null && tiledata.letter2.length() > 0){					
				((TextView)view).setText(tiledata.letter2);
			}
			else {
				((TextView)view).setText("");
			}
			view.setDrawingCacheEnabled(true);
			tiledata.isDoubleTapConfirmed = true;

		}
		else { // It was not a double tap
			clickCount = 1;
			startTime =  System.currentTimeMillis();                    
			view.destroyDrawingCache();
			((TextView)view).setText(tiledata.letter);                   
			view.setDrawingCacheEnabled(true);
		}	

	}


	/**
	 * Same 300 ms test as showSecondLetter. On a double tap the tile's text is cleared and the
	 * letter is drawn rotated into the background bitmap, so the drag snapshot carries the
	 * rotation.
	 */
	public void rotateLetter(View view, TileData tiledata){

		if (System.currentTimeMillis() - startTime <= 300) {
			clickCount = 0;
			view.destroyDrawingCache();
			((TextView)view).setText("");			
			BitmapDrawable drawBitmap = new BitmapDrawable(getRotatedBitmap(workspaceView.getTileBitmap(tiledata.color), tiledata));
			view.setBackgroundDrawable(drawBitmap);
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache(true);
			tiledata.isDoubleTapConfirmed = true;
			view.setTag(tiledata);
		}
		else { // It was not a double tap
			clickCount = 1;
			startTime =  System.currentTimeMillis();
		} 

	}

	/**
	 * Returns the largest id plus one, or 1 for an empty list; it scans the whole list each time.
	 */
	public int getMaxHolderId(){

		int holderId = 0;
		for (DataHolder holder : dataList) {
			if(holder.id > holderId){
				holderId = holder.id;
			}
		}
		return holderId + 1;
	}
	/**
	 * Turns a drop into a DataHolder. The raw point less the finger's offset in the tile gives the
	 * left edge, and y snaps to a row. Drops inside either delete area are discarded, and an
	 * overlay tile replaces overlayHolder instead of joining dataList.
	 */
	private void addViewOnDrop(View v, MotionEvent event)
	{
		String tileColor = "";
		String letter = "";
		int showUnderline = 0;
		TileData tiledata = null;
		boolean isCardTile = false;
		int tileWidth = workspaceView.imageWidth;
		if (v.getTag()  instanceof TileData) {
			tiledata = (TileData)v.getTag();
			tileColor = tiledata.color;
			letter =  tiledata.letter;
			showUnderline = tiledata.showUnderline;
			// After a double tap, a two-letter tile drops letter2 in color2, or an empty letter
			// when color2 is null, while the tray view goes back to its first form; a rotating
			// tile drops with its angle and the tray view is restored.
			if(tiledata.isDoubleTapConfirmed){
				if(tiledata.showSecondLetter == 1){
					if(tiledata.letter2 != null){
						((TextView)v).setText(tiledata.letter);
						letter = tiledata.letter2;
					}
					if(tiledata.color2 == null){
						letter = "";
						((TextView)v).setText(tiledata.letter);
					}
					else{
						tileColor = tiledata.color2;
						setTileColor((TextView)v, tiledata.color, tiledata.hidden, tiledata.showUnderline);
					}						
				}
				else if(tiledata.supportRotation == 1){
					setTileColor((TextView)v, tiledata.color, tiledata.hidden,
							tiledata.showUnderline);
					((TextView)v).setText(tiledata.letter);
				}
			}
		}
		else if (v.getTag()  instanceof PalleteData){
			// A palette tile's width comes from its card-tile width, or the default when
			// getCardTileWidth throws.
			PalleteData palleteData = (PalleteData)v.getTag();
			tileColor = palleteData.getColor();
			letter =  palleteData.getLetter();
			//Load width from pallete
			isCardTile = palleteData.isCardTile();
			try {
				tileWidth = palleteData.getCardTileWidth(deviceDensity);
			} catch (UnSupportedMethodException e) {
				tileWidth = workspaceView.imageWidth;
			}

			// Dropping a palette tile closes its open grid unless that side is locked. Left is
			// checked first, since only one grid can be open at a time.
			if (leftPanelExpanded) 
			{
				if (!leftPanelLocked) 
				{
					expandedPalleteColor = null;
					liLeftPanelGrid.startAnimation(animationSlideOutLeftGrid);
					leftPanelExpanded = false;
				}
			}
			else if (rightPanelExpanded) 
			{
				if (!rightPanelLocked)
				{
					expandedPalleteColor = null;
					liRightPanelGrid.startAnimation(animationSlideOutRightGrid); 
					rightPanelExpanded = false;	
				}

			}
		}

		int headerHeight = headerLayout.getHeight();
		int X = (int) event.getRawX() - startX;
		// The header, a 25 px gap and the tray height are removed so Y is measured inside the
		// workspace view.
		int Y = (int) event.getRawY() - startY - headerHeight - 25 - lnTopContainer.getHeight();	
		if (X < 0){
			X = 0;
		}
		if (workspaceView.imageWidth + X > workspaceView.getWidth() - (workspaceView.imageWidth/2)) 
		{			
			X = workspaceView.getWidth()-workspaceView.imageWidth ;
		}

		if (workspaceView.imageHeight + Y > (workspaceView.getHeight())-20)
		{			
			Y = workspaceView.getHeight() - workspaceView.imageHeight/2 ;
		}

		try {
			yStart  = 0;

			// Rows are imageHeight + 10 apart, and a drop counts as the next row only in the last
			// quarter. With imageHeight 60 the pitch is 70: Y 195 leaves 55 ≥ 52, so the tile goes
			// to row 3 at y 10 + 30 + 180 = 220.
			int rowCount = (Y - yStart)/(workspaceView.imageHeight+10);
			if ((Y - yStart)%(workspaceView.imageHeight+10) >= (workspaceView.imageHeight+10) *3/4) 
			{
				rowCount ++;
			}

			DataHolder dataHolder = new DataHolder();					
			dataHolder.id = getMaxHolderId();
			dataHolder.x = X - 20;
			dataHolder.setTileWidth(tileWidth);
			dataHolder.setCardTile(isCardTile);
			int yPos = 10 + rowCount*10; 
			if (yPos == 0) {
				yPos = 10;
			}
			dataHolder.y = yPos + rowCount * workspaceView.imageHeight;
			// With the common area open, a drop above its bottom edge goes to y 10 and is flagged
			// isInCommonArea, so resetDataList keeps it.
			if (isExpanded && dataHolder.y < workspaceView.bmCommonArea.getHeight()) 
			{
				dataHolder.y = 10;
				dataHolder.isInCommonArea = true;
			}
			else if(isExpanded) {
				// Top padding for view
				dataHolder.y = dataHolder.y + 10;
			}
			//Keep common-area tiles left of the delete area
			if (workspaceView.getViewOffset() > 0 && dataHolder.isInCommonArea && dataHolder.x > workspaceView.delCommonRect.left - workspaceView.imageWidth) 
			{
				dataHolder.x = dataHolder.x - workspaceView.imageWidth ;
			}

			dataHolder.colourTag = tileColor;
			dataHolder.tag = dataList.size();
			dataHolder.letter = letter;
			dataHolder.showUnderLine = showUnderline;
			if (tiledata!=null) {
				dataHolder.isDoubleTapConfirmed = tiledata.isDoubleTapConfirmed;
				dataHolder.setRotatedAngle(tiledata.rotatedAngle);
				dataHolder.setSupportRotation(tiledata.supportRotation == 1);
				// The tray tile's flag is cleared, so its next drag starts from the first form
				// again.
				tiledata.isDoubleTapConfirmed = false;
			}

			if (dataHolder.x < 0){
				dataHolder.x = 5;
			}
			
			if (!workspaceView.isInsideDelRightBounds(dataHolder) && !workspaceView.isInsideDelLeftBounds(dataHolder)) {
			if (workspaceView.isOverlayTile(dataHolder)) {
				workspaceView.overlayHolder = dataHolder;
			}
			else {
				dataList.add(dataHolder);
			}
			// The list is re-sorted and the tiles rearranged after each accepted drop.
			workspaceView.setSortedlist();
			workspaceView.autoArrangeViewsOnDrop(true, true);
			}

		} catch (Exception e) {
		}

	}
	/**
	 * One listener serves the header buttons and the palette handles, dispatching on which view
	 * was clicked.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() 
	{

		@Override
		public void onClick(View v) 
		{
			if (v == imgCollapse)
			{
				// The common-area toggle shifts the workspace by one tile height plus 20 px, down
				// when opening and up when closing.
				height = workspaceView.imageHeight + 20;
				if (isExpanded) 
				{
					isExpanded =  false;
					workspaceView.setViewOffset(-height);
					v.findViewById(R.id.btnExpand).setBackgroundResource(R.drawable.selector_btn_expand);
				}
				else
					if (!isExpanded) 
					{
						isExpanded = true; 
						workspaceView.setViewOffset(height);
						v.findViewById(R.id.btnExpand).setBackgroundResource(R.drawable.selector_btn_collapse);
					}	
			}

			else if (v == btnHome) 
			{
				// The position is saved before the screen closes; the clear-top flag returns to an
				// existing student details screen instead of stacking a new one.
				updateReadingIndex();
				Intent intent = new Intent(WorkspaceActivity.this, StudentsDetailsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				((BartonApp)getApplication()).setUpdate(true);
				startActivity(intent);
				finish();
			}
			else if (v == btnNextLesson) 
			{
				btnPrevLesson.setBackgroundResource(R.drawable.selector_btn_top_prev);
				resetDataList();
				lessonIndex++;
				wordIndex = 0;
				// Past the last lesson it moves to the next level only if that level is purchased.
				// Otherwise the level is restored and the position stays on the last lesson with
				// the arrow greyed.
				if (lessonIndex >= lessonList.size()) 
				{
					level++;
					if (!isLevelEnabled(level)) {
						level--;
						lessonIndex = lessonList.size()-1;
						btnNextLesson.setBackgroundResource(R.drawable.next_disabled);
						return;
					}
					else if (level > LEVELS_ENABLED) 
					{
						lessonIndex = lessonList.size()-1;
						btnNextLesson.setBackgroundResource(R.drawable.next_disabled);
						return;
					}
						// The new level's first lesson is loaded; setLessonList keeps the lesson
						// id from before, and loadProcedureData below resets it from lessonIndex.
						btnNextLesson.setBackgroundResource(R.drawable.selector_btn_top_next);
						lessonIndex = 0;
						setLessonList(level);
						setProcedureList(lesson);	
					
				}
				
				loadProcedureData();
				if(true){							
					btnNextProcedure.setBackgroundResource(R.drawable.selector_btn_top_next);
					// At the last level the final lesson greys the next arrow.
					if (level == LEVELS_ENABLED && lessonIndex >= lessonList.size()-1) { 
						lessonIndex = lessonList.size()-1; 
						btnNextLesson.setBackgroundResource(R.drawable.next_disabled); 
					}
				}
				// A lesson with one procedure disables both step buttons as well as greying them;
				// otherwise they are re-enabled, since an earlier lesson may have disabled them.
				if(procedureList.size() == 1){
					btnNextProcedure.setEnabled(false);
					btnNextProcedure.setBackgroundResource(R.drawable.next_disabled);
					btnPrevProcedure.setEnabled(false);
					btnPrevProcedure.setBackgroundResource(R.drawable.prev_disabled);					
				}
				else {
					btnNextProcedure.setEnabled(true);
					btnNextProcedure.setBackgroundResource(R.drawable.selector_btn_top_next);
					btnPrevProcedure.setEnabled(true);
					btnPrevProcedure.setBackgroundResource(R.drawable.selector_btn_top_prev);
				}


			}


			else if (v == btnPrevLesson) 
			{
				// Nothing happens on the first lesson of level 1.
				if (level == 1 && lessonIndex == 0) {
					return;
				}
				if (level > LEVELS_ENABLED) {
					level = LEVELS_ENABLED;
				}
				resetDataList();
				lessonIndex--;
				// Stepping back before the first lesson needs the previous level to be purchased;
				// otherwise the index returns to 0 and the arrow is greyed.
				if (lessonIndex < 0 && !isLevelEnabled(level - 1)) {
					lessonIndex = 0;
					btnPrevLesson.setBackgroundResource(R.drawable.prev_disabled);
					return;
				}
				wordIndex = 0;
				// resetToPrevLevel acts only when lessonIndex went below 0, loading the previous
				// level with its last lesson selected.
				resetToPrevLevel();
				loadProcedureData();

				if(true) {													
					btnNextProcedure.setBackgroundResource(R.drawable.selector_btn_top_next);
					btnNextLesson.setBackgroundResource(R.drawable.selector_btn_top_next);
					if (level == 1 && lessonIndex == 0)
					{
						btnPrevLesson.setBackgroundResource(R.drawable.prev_disabled);	
					}
				}

				if(procedureList.size() == 1){
					btnNextProcedure.setEnabled(false);
					btnNextProcedure.setBackgroundResource(R.drawable.next_disabled);
					btnPrevProcedure.setEnabled(false);
					btnPrevProcedure.setBackgroundResource(R.drawable.prev_disabled);					
				}
				else {
					btnNextProcedure.setEnabled(true);
					btnNextProcedure.setBackgroundResource(R.drawable.selector_btn_top_next);
					btnPrevProcedure.setEnabled(true);
					btnPrevProcedure.setBackgroundResource(R.drawable.selector_btn_top_prev);
				}
			}
			else if(v == btnNextProcedure){
				// Past the last procedure the index is clamped and nothing reloads; otherwise the
				// tray, word and palettes load through loadTiles.
				procedureIndex++;
				wordIndex = 0;
				if (procedureIndex >= procedureList.size()) {
					procedureIndex  = procedureList.size()-1;
					btnPrevProcedure.setBackgroundResource(R.drawable.selector_btn_top_prev);		
					btnNextProcedure.setBackgroundResource(R.drawable.next_disabled);					
				}
				else {
					resetDataList();

					loadTiles(procedureIndex);
					txtProcedurename.setText(procedureList.get(procedureIndex).title);

					workspaceView.invalidate();

					btnPrevProcedure.setBackgroundResource(R.drawable.selector_btn_top_prev);
					btnNextProcedure.setBackgroundResource(R.drawable.selector_btn_top_next);	
					btnPrevWord.setBackgroundResource(R.drawable.prev_disabled);
				}

				if (procedureIndex >= procedureList.size()-1) {
					procedureIndex  = procedureList.size()-1;
					btnPrevProcedure.setBackgroundResource(R.drawable.selector_btn_top_prev);		
					btnNextProcedure.setBackgroundResource(R.drawable.next_disabled);					
				}
			}
			else if (v == btnPrevProcedure){
				// showPalletes runs with the decremented index; at -1 its range check makes it do
				// nothing.
				procedureIndex--;
				wordIndex = 0;
				showPalletes(); 
				if (procedureIndex < 0) {
					procedureIndex = 0;
					btnPrevProcedure.setBackgroundResource(R.drawable.prev_disabled);
					btnNextProcedure.setBackgroundResource(R.drawable.selector_btn_top_next);					
				}
				else {
					resetDataList();
					loadTiles(procedureIndex);
					txtProcedurename.setText(procedureList.get(procedureIndex).title);
					workspaceView.invalidate();

					btnPrevProcedure.setBackgroundResource(R.drawable.selector_btn_top_prev);
					btnNextProcedure.setBackgroundResource(R.drawable.selector_btn_top_next);
					btnPrevWord.setBackgroundResource(R.drawable.prev_disabled);
				}

				if (procedureIndex <= 0) {
					procedureIndex = 0;
					btnPrevProcedure.setBackgroundResource(R.drawable.prev_disabled);
					btnNextProcedure.setBackgroundResource(R.drawable.selector_btn_top_next);					
				}
			}
			else if (v == txtProcedurename) {
				// The step list opens only below the last level and when there is more than one
				// procedure; the dialog reports the choice through onUserSelectValue.
				if (level < LEVELS_ENABLED && procedureList.size() > 1) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					Bundle bundle=new Bundle();
					bundle.putInt("procedureIndex",procedureIndex);
					bundle.putInt("lesson",lesson );
					StepsLessonDialog stepsLessonDialog = new StepsLessonDialog(v);
					stepsLessonDialog.setArguments(bundle);
					stepsLessonDialog.show(fragmentManager,"");
				}								
			}
			else if (v == btnPrevWord) {								
				// Word arrows do nothing when the procedure has no words.
				if (wordList == null || wordList.size() <= 0) {
					return;
				}

				wordIndex--;
				if (wordIndex < 0) {
					wordIndex = 0;
					btnPrevWord.setBackgroundResource(R.drawable.prev_disabled);
					btnNextWord.setBackgroundResource(R.drawable.selector_btn_top_next);
				}
				else{
					loadWords(wordIndex);
					workspaceView.invalidate();
					btnNextWord.setBackgroundResource(R.drawable.selector_btn_top_next);
					if(wordIndex == 0){
						btnPrevWord.setBackgroundResource(R.drawable.prev_disabled);
						btnNextWord.setBackgroundResource(R.drawable.selector_btn_top_next);
					}
				}
				if (wordIndex <= 0){
					wordIndex = 0;
					btnPrevWord.setBackgroundResource(R.drawable.prev_disabled);
					btnNextWord.setBackgroundResource(R.drawable.selector_btn_top_next);
				}
			}
			else if(v == btnNextWord){ // Show next word

				if (wordList == null || wordList.size() <= 0) {
					return;
				}

				wordIndex++;
				if (wordIndex >= wordList.size()) {
					wordIndex = wordList.size()-1;
					btnNextWord.setBackgroundResource(R.drawable.next_disabled);
				}
				else{
					loadWords(wordIndex);
					workspaceView.invalidate();
					btnPrevWord.setBackgroundResource(R.drawable.selector_btn_top_prev);
				}
				if (wordIndex >= wordList.size()-1){
					wordIndex = wordList.size()-1;
					btnNextWord.setBackgroundResource(R.drawable.next_disabled);
				}
			}
			else if(v == btnClearWorkspace){
				// Clearing keeps the tiles in the common area, since resetDataList keeps those.
				resetDataList();
				workspaceView.invalidate();
			}
			else if(v == ivLeftPanel){
				v.setVisibility(View.GONE);
				ibLeftPanelExpanded.setVisibility(View.VISIBLE);
				liLeftPanelColors.setVisibility(View.VISIBLE);
			}
			else if(v == ibLeftPanelExpanded){
				// A locked panel cannot be hidden with its expanded button.
				if(!leftPanelLocked){
					v.setVisibility(View.GONE);
					liLeftPanelColors.setVisibility(View.GONE);
					ivLeftPanel.setVisibility(View.VISIBLE);
				}
			}
			else if(v == ivRightPanel){
				v.setVisibility(View.GONE);
				ibRightPanelExpanded.setVisibility(View.VISIBLE);
				liRightPanelColors.setVisibility(View.VISIBLE);
			}
			else if(v == ibRightPanelExpanded){
				if(!rightPanelLocked){
					v.setVisibility(View.GONE);
					liRightPanelColors.setVisibility(View.GONE);
					ivRightPanel.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Called by StepsLessonDialog with the tapped step. It runs the next-step path from the step
	 * before it, which loads title, tray, words and palettes and sets the arrows; prev is then
	 * greyed out again for the first step.
	 */
	public void onUserSelectValue(int selectedProcedureIndex) {
		// Selecting step 0 sets -1 here, and the next-step handler raises it to 0 and loads it.
		procedureIndex = selectedProcedureIndex - 1;
		clickListener.onClick(btnNextProcedure);
		if (procedureIndex == 0) {
			btnPrevProcedure.setBackgroundResource(R.drawable.prev_disabled);
		}
	}
	
	/**
	 * A level counts as enabled when its entry in the application's level list has the status
	 * "Purchased" or "Purchased Manually"; a level with no entry is disabled.
	 */
	private boolean isLevelEnabled(int levelId){
		
		boolean isEnabled = false;
		for (LevelInfo levelInfo : ((BartonApp)getApplication()).levelsInfoLis) {
			if (levelInfo.levelId == levelId){
				if (levelInfo.status.equals("Purchased") || levelInfo.status.equals("Purchased Manually")) {
					isEnabled = true;
				}
			}
		}
		
		return isEnabled;
	}
	
	/**
	 * Acts only when lessonIndex has gone below 0. It moves down one level (never below 1), loads
	 * that level's lessons and selects the last one.
	 */
	private void resetToPrevLevel() {		
		if (lessonIndex < 0) {
			lessonIndex = 0;
			level--;
			if (level <= 0) {
				level = 1;
			}
			if (lessonList!=null) {
				lessonList.clear();
			}
			LessonAccess lAccess = new LessonAccess();
			lessonList = lAccess.getAllLessonsByLevel(level);		

			if (lessonList != null) {
				lessonIndex = lessonList.size()-1;
			}
			if (lesson == -1) {
				lesson = lessonList.get(lessonIndex).lessonId;
			}

			setLevelName();
		}		
	}

	/**
	 * Goes back to the first lesson of level 1 and reloads its lessons.
	 */
	private void resetToFirstLevel() {		
		level = 1;
		lessonIndex = 0;
		wordIndex = 0;
		setLessonList(level);	
	}


	/**
	 * Builds a new list rather than clearing in place, keeping only the common-area tiles, and
	 * drops any overlay tile.
	 */
	private void resetDataList() {
		ArrayList<DataHolder> tempDataList = new ArrayList<DataHolder>();
		for (DataHolder dataHolder : dataList) {
			if (dataHolder.isInCommonArea) {
				tempDataList.add(dataHolder);
			}
		}
		dataList = tempDataList;
		height = (workspaceView.imageHeight*2) + 20;
		workspaceView.overlayHolder = null;

	}

	/**
	 * The steps run in a fixed order: the lesson index is clamped into the list, the lesson id is
	 * read from it, then the procedure list, the tiles and word for procedure 0, the title, and a
	 * redraw.
	 */
	private void loadProcedureData() {
		procedureIndex = 0; // set procedure index zero
		if (lessonIndex >= lessonList.size()) 
		{
			lessonIndex = lessonList.size()-1;
		}
		if (lessonIndex < 0) {
			lessonIndex = 0;
		}
		lesson = lessonList.get(lessonIndex).lessonId;							
		setProcedureList(lesson);	
		loadTiles(procedureIndex);
		setLevelName();											
		workspaceView.invalidate();		
	}

	/**
	 * Without a title the lesson's own lessonIndex field is shown, not its list position: level 3
	 * with lessonIndex 5 shows "Level 3 - Lesson 5". At the last level the text becomes "Demo".
	 */
	private void setLevelName()
	{
		if (lessonList.get(lessonIndex).isUseTitle == 0) {
			txtLevelname.setText("Level " + level + " - Lesson " + lessonList.get(lessonIndex).lessonIndex);
			if (level == LEVELS_ENABLED) {
				txtLevelname.setText("Level " + level + " - Demo");
			}
		}
		else {
			txtLevelname.setText("Level " + level + " - " + lessonList.get(lessonIndex).title);
		}
	}

	/**
	 * The activity finishes in super.onBackPressed, but its fields are still set, so the position
	 * can be saved afterwards.
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		updateReadingIndex();		
	}

	/**
	 * Stores "level,lesson,procedureId,wordId", for example "3,12,45,0", in the same order
	 * onCreate reads from reading_index. Word id 0 means the procedure has no words.
	 */
	private void updateReadingIndex() {
		if (studentId > -1) 
		{
			int wordId = 0;
			if (wordList!=null && wordList.size()>0) {
				wordId = wordList.get(wordIndex).id;
			}
			String readingIndex = level+","+lesson+","+procedureId+","+wordId;
			String updateQuery = "update ZSTUDENTS set ZREADINGINDEX = '"+readingIndex+"' where Z_PK = " + studentId;
			BartonApp.sqLiteDatabase.execSQL(updateQuery);
		}
	}
	
	/**
	 * Finds the palette views, widens the two collapsed handles' touch areas, and makes a double
	 * tap on either swatch column hide that panel.
	 */
	void initPalletes() {
		ivLeftPanel = (ImageButton) findViewById(R.id.ivLeftPanel);
		ivRightPanel = (ImageButton) findViewById(R.id.ivRightPanel);
		ibRightPanelExpanded = (ImageButton) findViewById(R.id.ibRightPanelExpanded);
		ibLeftPanelExpanded = (ImageButton) findViewById(R.id.ibLeftPanelExpanded);
		liRightPanelColors = (LinearLayout) findViewById(R.id.liRightPanelColors); 
		liRightPanelTiles = (FrameLayout) findViewById(R.id.liRightPanelTiles);
		liLeftPanelColors = (LinearLayout) findViewById(R.id.liLeftPanelColors);
		liLeftPanelTiles = (FrameLayout) findViewById(R.id.liLeftPanelTiles);
		liRightPanelGrid = (LinearLayout) findViewById(R.id.liRightPanelGrid);
		liLeftPanelGrid = (LinearLayout) findViewById(R.id.liLeftPanelGrid);
				 
		final LinearLayout liLeftColorsSlider = (LinearLayout) findViewById(R.id.liLeftColorsSlider);
		final LinearLayout liRightColorsSlider = (LinearLayout) findViewById(R.id.liRightColorsSlider);
		
		// Widens the left handle's touch area by 20 px on its right side.
		layout.post(new Runnable() {
		    @Override
		    public void run() {
		        // Post in the parent's message queue to make sure the parent
		    // lays out its children before we call getHitRect()
		
		        Rect delegateArea = new Rect();
		        ImageButton delegate = ivLeftPanel;
		        delegate.getHitRect(delegateArea);
		        delegateArea.right = delegateArea.right + 20;
		        TouchDelegate expandedArea = new TouchDelegate(delegateArea, ivLeftPanel);
		        // give the delegate to an ancestor of the view we're delegating the area to
		        if (View.class.isInstance(ivLeftPanel.getParent())) {
		            ((View) ivLeftPanel.getParent()).setTouchDelegate(expandedArea);
		        }
		    }
		});
		
		// Widens the right handle's touch area by 20 px on its left side.
		layout.post(new Runnable() {
		    @Override
		    public void run() {
		        // Post in the parent's message queue to make sure the parent
		    // lays out its children before we call getHitRect()
		
		        Rect delegateArea = new Rect();
		        ImageButton delegate = ivRightPanel;
		        delegate.getHitRect(delegateArea);
		        delegateArea.left = delegateArea.left - 20;
		        TouchDelegate expandedArea = new TouchDelegate(delegateArea, ivRightPanel);
		        // give the delegate to an ancestor of the view we're delegating the area to
		        if (View.class.isInstance(ivRightPanel.getParent())) {
		            ((View) ivRightPanel.getParent()).setTouchDelegate(expandedArea);
		        }
		    }
		});
		
		// Only the double tap is handled: it hides the slider's panel, first closing its grid with
		// the GridNPanel animation when one is open so the panel hides when that ends.
		class DoubleTapListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
		{
			View view = null;
			
			DoubleTapListener(View v)
			{ view = v;}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {

				if (view == liLeftColorsSlider) {
					if (!leftPanelExpanded) {
						onLeftPanelHide(ibLeftPanelExpanded);
					}else {
						liLeftPanelGrid.startAnimation(animationSlideOutLeftGridNPanel);
					}
					leftPanelExpanded = false;
				}
				else if (view == liRightColorsSlider) {
					if (!rightPanelExpanded) {						
						onRightPanelHide(ibRightPanelExpanded);
					}else{
						liRightPanelGrid.startAnimation(animationSlideOutRightGridNPanel);	
					}
					rightPanelExpanded = false;
				}
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}
		};
		final GestureDetector leftSliderGestureDetector =
		        new GestureDetector(new DoubleTapListener(liLeftColorsSlider));
		// Every touch on the column goes to the gesture detector, and its result decides whether
		// the touch is consumed.
		liLeftColorsSlider.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return leftSliderGestureDetector.onTouchEvent(event);
			}
		});
		
		final GestureDetector rightSliderGestureDetector =
		        new GestureDetector(new DoubleTapListener(liRightColorsSlider));
		liRightColorsSlider.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return rightSliderGestureDetector.onTouchEvent(event);
			}
		});		
				
		TextView textView = new TextView(this);
		textView.setVisibility(View.INVISIBLE);
		LinearLayout lay = (LinearLayout) findViewById(R.id.sliderPaddingLeft);
		lay.addView(textView);
	}

	/**
	 * Opens the left column only when the current palette info has a colour that belongs on the
	 * left.
	 */
	public void onLeftPanelClicked (View v) {
		if(isLeftPaletteAvailable()){
			ivLeftPanel.setVisibility(View.GONE);			
			LinearLayout liLeftColorsSlider = (LinearLayout) findViewById(R.id.liLeftColorsSlider);
			liLeftColorsSlider.startAnimation(animationSlideInRight);
			ibLeftPanelExpanded.setVisibility(View.VISIBLE);
			liLeftPanelColors.setVisibility(View.VISIBLE);
		}		
	}

	public void onRightPanelClicked(View v) {
		if(isRightPaletteAvailable()){
			ivRightPanel.setVisibility(View.GONE);
			LinearLayout liRightColorsSlider = (LinearLayout) findViewById(R.id.liRightColorsSlider);
			liRightColorsSlider.startAnimation(animationSlideInLeft);			
			ibRightPanelExpanded.setVisibility(View.VISIBLE);
			liRightPanelColors.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the slide-out only when it is not already running, so repeated calls do not restart
	 * it; the column is hidden when the animation ends.
	 */
	public void onLeftPanelHide(View v) {
		if (!animationSlideOutLeft.hasStarted() || animationSlideOutLeft.hasEnded())
		{
			LinearLayout liLeftColorsSlider = (LinearLayout) findViewById(R.id.liLeftColorsSlider);
			liLeftColorsSlider.startAnimation(animationSlideOutLeft);			
		}
	}

	public void onRightPanelHide(View v) {
		if (!animationSlideOutRight.hasStarted() || animationSlideOutRight.hasEnded())
		{
			LinearLayout liRightColorsSlider = (LinearLayout) findViewById(R.id.liRightColorsSlider);
			liRightColorsSlider.startAnimation(animationSlideOutRight);			
		}
	}

	/**
	 * Shows or clears each panel from the flags on the current procedure; an out-of-range index
	 * changes nothing.
	 */
	void showPalletes()
	{
		if (procedureIndex >= 0 && procedureIndex < procedureList.size()) {
			ProcedureData procedureData = procedureList.get(procedureIndex);			
			if(procedureData.isLeftPalleteAvailable()){
				liLeftPanelColors.setVisibility(View.VISIBLE);
				ibLeftPanelExpanded.setVisibility(View.VISIBLE);
			}
			else{
				liLeftPanelColors.removeAllViews();
				liLeftPanelColors.setVisibility(View.GONE);
				ibLeftPanelExpanded.setVisibility(View.GONE);
			}
			if (procedureData.isRightPalleteAvailable()) {
				liRightPanelColors.setVisibility(View.VISIBLE);
				ibRightPanelExpanded.setVisibility(View.VISIBLE);
			}
			else{
				liRightPanelColors.removeAllViews();
				liRightPanelColors.setVisibility(View.GONE);
				ibRightPanelExpanded.setVisibility(View.GONE);
			}
		}		
	}

	/**
	 * Locks the right panel and swaps its lock icons.
	 */
	public void lockRightPanel(View v) {
		rightPanelLocked = true;		
		findViewById(R.id.rightUnLocked).setVisibility(View.GONE);
		findViewById(R.id.rightLocked).setVisibility(View.VISIBLE);
	}

	public void unLockRightPanel(View v) {
		rightPanelLocked = false;
		findViewById(R.id.rightLocked).setVisibility(View.GONE);
		findViewById(R.id.rightUnLocked).setVisibility(View.VISIBLE);
	}

	public void lockLeftPanel(View v) {
		leftPanelLocked = true;		
		findViewById(R.id.leftUnLocked).setVisibility(View.GONE);
		findViewById(R.id.leftLocked).setVisibility(View.VISIBLE);
	}

	public void unLockLeftPanel(View v) {
		leftPanelLocked = false;
		findViewById(R.id.leftLocked).setVisibility(View.GONE);
		findViewById(R.id.leftUnLocked).setVisibility(View.VISIBLE);
	}

	/**
	 * True when any colour in the palette info maps to the left panel.
	 */
	private boolean isLeftPaletteAvailable() {
		boolean isLeftAvailable = false;
		if (colorInfo != null) {
			ArrayList<String> colors = colorInfo.getColors();
			if (colors != null) {
				for(String color : colors){
					if (getPanelForColor(color) == COLOR_PANEL_LEFT) {
						isLeftAvailable =  true;
						break;
					}
				}
			}
		}
		return isLeftAvailable;
	}

	private boolean isRightPaletteAvailable() {
		boolean isRightAvailable = false;
		if (colorInfo != null) {
			ArrayList<String> colors = colorInfo.getColors();
			if (colors != null) {
				for(String color : colors){
					if (getPanelForColor(color) == COLOR_PANEL_RIGHT) {
						isRightAvailable =  true;
						break;
					}
				}
			}
		}
		return isRightAvailable;
	}

	/**
	 * Chooses the word's palette info, or else the procedure's, and rebuilds each side's swatches.
	 * Then each side is animated: an open grid is slid shut, a hidden column slides in, and a side
	 * with no colours is hidden and its handle disabled.
	 */
	private void loadColorPalletes(WordData data) 
	{
		currentWord = data;
		boolean leftPalleteAvailable = false;
		boolean rightPalleteAvailable = false;
		colorInfo = null;
		colorsInPallete.clear();
		if (data != null) {
			colorInfo = data.getColorPalleteInfo();
		}
		if (colorInfo == null) {
			colorInfo = procedureList.get(procedureIndex).getColorPalleteInfo();
		}
		if (colorInfo != null) 
		{

			leftPalleteAvailable = isLeftPaletteAvailable();
			rightPalleteAvailable = isRightPaletteAvailable();
			// Only a side with colours is emptied here; the other side is cleared by showPalletes.
			if (leftPalleteAvailable) {
				liLeftPanelColors.removeAllViews();
			}
			if (rightPalleteAvailable) {
				liRightPanelColors.removeAllViews();
			}
			ArrayList<String> colors = colorInfo.getColors();
			for(String color : colors){
				// Blue swatches are left out at level 10.
				if(color.equals(COLOR_BLUE) && level == 10){
					continue;
				}
				int maxCols =  colorInfo.getMaxColsInData().get(colorInfo.getColorIndex(color));				
				createPalletColor(color, colorInfo.getPalleteList(color), maxCols);
			}
		}
		if (leftPalleteAvailable) {

			if (leftPanelExpanded) {
				// The grid animation is started only when it has not begun or has finished, so a
				// running slide-out is not restarted.
				if (animationSlideOutLeftGrid.hasStarted()) {
					if (animationSlideOutLeftGrid.hasEnded()){
						liLeftPanelGrid.startAnimation(animationSlideOutLeftGrid);
					}
				}
				else
				{
					liLeftPanelGrid.startAnimation(animationSlideOutLeftGrid);
				}
			}
			else
			{
				if (liLeftPanelColors.getVisibility() != View.VISIBLE) {
					LinearLayout liLeftColorsSlider = (LinearLayout) findViewById(R.id.liLeftColorsSlider);
					liLeftColorsSlider.startAnimation(animationSlideInRight);
				}

				liLeftPanelColors.setVisibility(View.VISIBLE);
				ibLeftPanelExpanded.setVisibility(View.VISIBLE);
				ivLeftPanel.setEnabled(true);

			}
		}
		else {
			if (liLeftPanelColors.getVisibility() == View.VISIBLE) {
				if (!leftPanelExpanded) {
					onLeftPanelHide(ibLeftPanelExpanded);
				}
				else {
					liLeftPanelGrid.startAnimation(animationSlideOutLeftGridNPanel);
				}
			}
			ivLeftPanel.setEnabled(false);
		}
		if (rightPalleteAvailable) {

			if (rightPanelExpanded) {
				if (animationSlideOutRightGrid.hasStarted()) {
					if (animationSlideOutRightGrid.hasEnded()) {
						liRightPanelGrid.startAnimation(animationSlideOutRightGrid);
					}
				}
				else
				{
					liRightPanelGrid.startAnimation(animationSlideOutRightGrid);
				}
			}
			else
			{
				if (liRightPanelColors.getVisibility() != View.VISIBLE) {
					LinearLayout liRightColorsSlider = (LinearLayout) findViewById(R.id.liRightColorsSlider);
					liRightColorsSlider.startAnimation(animationSlideInLeft);
				}

				liRightPanelColors.setVisibility(View.VISIBLE);			
				ibRightPanelExpanded.setVisibility(View.VISIBLE);			
				ivRightPanel.setEnabled(true);
			}
		}
		else {
			if (liRightPanelColors.getVisibility() == View.VISIBLE) {
				if (!rightPanelExpanded) {
					onRightPanelHide(ibRightPanelExpanded);
				}
				else {
					liRightPanelGrid.startAnimation(animationSlideOutRightGridNPanel);
				}
			}
			ivRightPanel.setEnabled(false);
		}
	}

	private boolean isColorPanelOpen(){		
		return leftPanelExpanded || rightPanelExpanded;		
	}

	/**
	 * Adds one colour swatch to its panel; a repeated colour replaces the swatch at its recorded
	 * index. A single tap opens the colour's tile grid, a tap on the same open colour closes it,
	 * and a double tap hides the panel.
	 */
	private void createPalletColor(final String color, final ArrayList<PalleteData> palleteDataList, final int maxCols) {

		rightPanelLocked = false;
		leftPanelLocked = false;
		LinearLayout parentColors = null;
		LinearLayout parentGrid = null;
		FrameLayout parentTiles = null;
		ImageView ibPanelExpanded = null;
		TextView textView;
		textView = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(workspaceView.imageWidth, workspaceView.imageHeight);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		textView.setLayoutParams(params);
		int palletPos = getPanelForColor(color);
		if(palletPos == COLOR_PANEL_LEFT){
			parentColors = liLeftPanelColors;
			parentTiles = liLeftPanelTiles;
			parentGrid = liLeftPanelGrid;
			ibPanelExpanded = ibLeftPanelExpanded;
		}
		else if (palletPos == COLOR_PANEL_RIGHT) {
			parentColors = liRightPanelColors;
			parentTiles = liRightPanelTiles;
			parentGrid = liRightPanelGrid;
			ibPanelExpanded = ibRightPanelExpanded;
		}

		if(colorsInPallete.get(color) != null){
			// The index was recorded with indexOfChild when the swatch was first added, so the new
			// view goes into the same slot.
			int index = colorsInPallete.get(color);
			parentColors.removeViewAt(index);
			parentColors.addView(textView, index);
		}
		else {
			parentColors.addView(textView);
			colorsInPallete.put(color, parentColors.indexOfChild(textView));
		}
		params.leftMargin = 2;
		textView.setGravity(Gravity.CENTER);		
		setTextSizeToFit(textView);
		if(color.equalsIgnoreCase(COLOR_YELLOW_LIGHT)){ 
			textView.setText(TEXT_COLOR_YELLOW_LIGHT);
		}

		textView.setTag(color);		
		textView.setIncludeFontPadding(false);
		setTileColor(textView, color, 0, 0);
		textView.setClickable(true);

		
		final FrameLayout liParentTiles = parentTiles;
		final LinearLayout liParentGrid = parentGrid;
		final ImageView ib = ibPanelExpanded;
		 
		class DoubleTapListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
		{

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {

				if (liLeftPanelGrid == liParentGrid) {
					if (!leftPanelExpanded) {
						onLeftPanelHide(ibLeftPanelExpanded);
					}else {
						liLeftPanelGrid.startAnimation(animationSlideOutLeftGridNPanel);
					}
					leftPanelExpanded = false;
				}
				else if (liRightPanelGrid == liParentGrid) {
					if (!rightPanelExpanded) {						
						onRightPanelHide(ibRightPanelExpanded);
					}else{
						liRightPanelGrid.startAnimation(animationSlideOutRightGridNPanel);	
					}
					rightPanelExpanded = false;
				}
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {

				// The tap counts only while the swatch's column is visible and its slide-out is
				// not running.
				if((liLeftPanelGrid == liParentGrid && liLeftPanelColors.getVisibility() == View.VISIBLE 
						&& (!animationSlideOutLeft.hasStarted() || animationSlideOutLeft.hasEnded()))
						|| (liRightPanelGrid == liParentGrid && (liRightPanelColors.getVisibility() == View.VISIBLE 
						&& (!animationSlideOutRight.hasStarted() || animationSlideOutRight.hasEnded()))))
				{
					// Only one grid is open at a time; a tap on another colour while a grid is
					// open does nothing.
					if (!isColorPanelOpen()) 
					{
						liParentGrid.setVisibility(View.VISIBLE);						
						if(liRightPanelGrid == liParentGrid){
							liRightPanelGrid.startAnimation(animationSlideInLeft);	
						}						
						else {
							liLeftPanelGrid.startAnimation(animationSlideInRight);
						}
						ib.setVisibility(View.GONE);								
						openColorPallete(color, palleteDataList, liParentTiles, maxCols);
						expandedPalleteColor = color;
						if(liRightPanelGrid == liParentGrid){							
							rightPanelExpanded = true;
						}
						else{							
							leftPanelExpanded = true;
						}							
					}
					else if(expandedPalleteColor != null && expandedPalleteColor.equals(color)) {

						if(liRightPanelGrid == liParentGrid)
						{
							if (animationSlideOutRightGrid.hasStarted()) {
								if (animationSlideOutRightGrid.hasEnded()){
									liRightPanelGrid.startAnimation(animationSlideOutRightGrid);
								}
							}
							else {
								liRightPanelGrid.startAnimation(animationSlideOutRightGrid);
							}

						}
						else{
							if (animationSlideOutLeftGrid.hasStarted()) {
								if (animationSlideOutLeftGrid.hasEnded()){
									liLeftPanelGrid.startAnimation(animationSlideOutLeftGrid);
								}
							}
							else {
								liLeftPanelGrid.startAnimation(animationSlideOutLeftGrid);
							}
						}
					}
				}
				return true;
			}
		};

		final GestureDetector mGestureDetector = new GestureDetector(new DoubleTapListener());
		textView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}
	
	/**
	 * Fills a grid with the colour's tiles. When the current word has categories for this colour,
	 * one table is made per category with a row of tab buttons above it, sorted by
	 * ColorCategoryComparator; otherwise one table holds every tile.
	 */
	private void openColorPallete(final String color,
			final ArrayList<PalleteData> palleteDataList, final FrameLayout parentTiles, final int maxCols) {

		unLockLeftPanel(null);
		unLockRightPanel(null);

		parentTiles.removeAllViews();
		ArrayList<String> colorCategories = new ArrayList<String>();
		if (currentWord != null) {
			colorCategories = WordPalleteAccess.getCategories(currentWord.id, color);
		}
		Collections.sort(colorCategories,new ColorCategoryComparator());		

		TableLayout tableLayout = new TableLayout(this);  			
		LinearLayout tableContainer = new LinearLayout(this);
		tableContainer.setOrientation(LinearLayout.VERTICAL);

		if (colorCategories != null && colorCategories.size() > 0) {

			if (color.equals(COLOR_TAN)) {
				// Tan and orange keep their chosen tab between openings; an index past the end
				// goes back to 0.
				if(selectedColorTabIdTan >= colorCategories.size()){
					selectedColorTabIdTan = 0;	
				}
			}
			else if(color.equals(COLOR_ORANGE)&& selectedColorTabIdOrange >= colorCategories.size()){
				selectedColorTabIdOrange = 0;	
			}

			for (int i = 0; i < colorCategories.size(); i++) {
				if(i > 0){
					tableLayout = new TableLayout(this);
					tableContainer = new LinearLayout(this);
					tableContainer.setOrientation(LinearLayout.VERTICAL);			
				}

				LinearLayout tableHeader = new LinearLayout(this);
				for (int j = 0; j < colorCategories.size(); j++) {
					final int tableId = j;
					final String category = colorCategories.get(j);
					if(category == null || category.trim().equals("")){
						continue;
					}
					TextView textView = new TextView(this);
					textView.setText(category);
					textView.setGravity(Gravity.CENTER);
					// During the first table's header pass, selectedCategory ends as the last
					// non-blank category and selectedColorTabId as 0.
					if (i==0) {
						selectedCategory = category;
						selectedColorTabId = i;
					}

					if (i == j) {
						textView.setBackgroundResource(R.drawable.selector_category_btn_sel);
					}
					else {
						textView.setBackgroundResource(R.drawable.selector_category_btn);
					}

					// A tab shows the table tagged "table" plus its index. For tan and orange it
					// also hides the one chosen before and remembers the new choice.
					textView.setOnClickListener(new View.OnClickListener() {	

						@Override
						public void onClick(View v) {
							selectedCategory = category;

							if(color.equals(COLOR_TAN)){
								View oldTable =   parentTiles.findViewWithTag("table"+selectedColorTabIdTan);
								oldTable.setVisibility(View.INVISIBLE);
							}
							else{
								if(color.equals(COLOR_ORANGE)){
									View oldTable =   parentTiles.findViewWithTag("table"+selectedColorTabIdOrange);
									oldTable.setVisibility(View.INVISIBLE);
								}

							}	
							View currentTable =   parentTiles.findViewWithTag("table"+tableId);
							currentTable.setVisibility(View.VISIBLE);

							selectedColorTabId = tableId;

							if(color.equals(COLOR_TAN)){
								selectedColorTabIdTan = tableId;	
							}
							else{
								if(color.equals(COLOR_ORANGE)){
									selectedColorTabIdOrange = tableId;	
								}
							}
							parentTiles.invalidate();

						}
					});
					tableHeader.addView(textView);
					tableHeader.setPadding(0, 0, 0, 5);
				}

				tableContainer.addView(tableHeader);
				tableContainer.addView(tableLayout);						
				addPalleteTable(color, palleteDataList, tableLayout, maxCols, colorCategories.get(i));
				parentTiles.addView(tableContainer);				
				// Only tan and orange start with the tables other than the chosen one hidden; for
				// other colours every table starts visible in the frame.
				if(color.equals(COLOR_TAN)||color.equals(COLOR_ORANGE)){
					if(color.equals(COLOR_TAN)){
						if(i != selectedColorTabIdTan){
							tableContainer.setVisibility(LinearLayout.INVISIBLE);
						}
						else{
							tableContainer.setVisibility(LinearLayout.VISIBLE);	
						}
					}
					if(color.equals(COLOR_ORANGE)){
						if(i != selectedColorTabIdOrange){
							tableContainer.setVisibility(LinearLayout.INVISIBLE);
						}
						else{
							tableContainer.setVisibility(LinearLayout.VISIBLE);	
						}
					}																
				}
				// Tab j and table i share an index, so the tag lets a tab find its table; a blank
				// category gets no tab but still gets a table.
				tableContainer.setTag("table"+i);		
			}
		}
		else {
			selectedCategory = "";
			selectedColorTabId = -1;
			// With no categories there is one table, tagged "table-1".
			tableContainer.setTag("table"+(-1));
			tableContainer.addView(tableLayout);						
			addPalleteTable(color, palleteDataList, tableLayout, maxCols, "");
			parentTiles.addView(tableContainer);
		}


	}

	/**
	 * Lays out one category's palette tiles in rows by each item's 1-based row index, in list
	 * order; when the row index grows, the finished row is added to the table and a new one is
	 * started. When the word has categories, items of other categories are skipped, and items with
	 * no category are kept.
	 */
	private void addPalleteTable(String color,
			final ArrayList<PalleteData> palleteDataList,
			TableLayout table,
			int maxCols,
			String category) {

		try {
			int prevRowIndex = 1;
			TableRow row = new TableRow(this);

			ArrayList<String> colorCategories = new ArrayList<String>();
			if (currentWord != null) {
				colorCategories = WordPalleteAccess.getCategories(currentWord.id, color);
			}

			int currentColumn = 1;
			int nCol = 0;
			Iterator<PalleteData> itrDataList = palleteDataList.iterator();
			while (itrDataList.hasNext()) 			
			{
				PalleteData data =  itrDataList.next();

				if (colorCategories.size()>0 && data.getCategory() != null &&
						!data.getCategory().trim().equals(category.trim())){

					continue;
				}
				int tileWidth = workspaceView.imageWidth;
				// A card tile that has a letter uses its own width; others use imageWidth.
				if(data.isCardTile() && data.getLetter() != null && data.getLetter().length() > 0){
					tileWidth = data.getCardTileWidth(deviceDensity);
				}

				TableRow.LayoutParams params = new TableRow.LayoutParams(tileWidth, workspaceView.imageHeight);
				params.gravity = Gravity.LEFT;
				TextView textView = new TextView(this);
				textView.setWidth(tileWidth);

				int columnMargin;
				if (data.getRowIndex() > prevRowIndex) {
					//Fill blank cols.
					if(currentColumn < maxCols && row != null){
						int blankCols = maxCols - currentColumn;
						for (int i = 0; i < blankCols; i++) 
						{
							TextView blankTextView = new TextView(this);
							blankTextView.setWidth(workspaceView.imageWidth);
							int blankColumnMargin = getExtraColumnPaddingInPallete(color,data.getLetter(), nCol);
							if(blankColumnMargin > 0){
								params.rightMargin = blankColumnMargin;
							}
							else {
								params.rightMargin = MARGIN_PALLETE_COLUMN;
							}
							params.bottomMargin = 3;
							blankTextView.setText(" ");
							blankTextView.setTag(" ");
						}
						textView = new TextView(this);
						textView.setWidth(tileWidth);
						columnMargin = getExtraColumnPaddingInPallete(color,data.getLetter(), nCol);
						if(columnMargin > 0){
							params.rightMargin = columnMargin;
						}
						else {
							params.rightMargin = MARGIN_PALLETE_COLUMN;
						}
						params.bottomMargin = 3;

						textView.setGravity(Gravity.CENTER);
						textView.setLayoutParams(params);
					}
					if (row != null) {						
						table.addView(row);
					}					
					row = new TableRow(this);
					nCol = 0;
					prevRowIndex = prevRowIndex + 1;
					currentColumn = 1;
				}
				else {
					currentColumn++;
				}

				if (row == null) {
					row = new TableRow(this);
					nCol = 0;
				}

				// The right margin comes from the colour's spacing table for this column, or 2 px
				// when the entry is 0.
				columnMargin = getExtraColumnPaddingInPallete(color,data.getLetter(), nCol);
				if(columnMargin > 0){
					params.rightMargin = columnMargin;
				}
				else {
					params.rightMargin = MARGIN_PALLETE_COLUMN;
				}
				params.bottomMargin = 2;
				textView.setLayoutParams(params);
				row.addView(textView);
				nCol++;
				textView.setGravity(Gravity.CENTER);
				textView.setTag(data);			
				textView.setText(data.getLetter());
				textView.setTextColor(Color.BLACK);

				tileWidth = workspaceView.imageWidth;
				if(data.isCardTile() && data.getLetter() != null && data.getLetter().length() > 0){
					tileWidth = data.getCardTileWidth(deviceDensity);
				}			
				String text ="";
				if(data.getLetter() != null) {
					text = data.getLetter();
				}

				float textSize = workspaceView.getTextSizeDefault();
				int padding = workspaceView.getTextPadding()*2;
				
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); 
				// Shrinks the font one pixel at a time until the text plus padding fits the tile;
				// for example 70 px of text with 10 px padding in a 60 px tile steps down until it
				// measures 50 or less.
				while(((textView.getPaint().measureText(text)) + padding)> tileWidth){
					textSize = textSize - 1;
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
				textView.setDrawingCacheEnabled(true);
				// Only items with a letter get a colour and a drag listener; the rest stay as
				// plain spacers.
				if(data.getLetter() != null){
					setTileColor(textView, data.getColor(), 0, 0, tileWidth);
					textView.setOnTouchListener(new MyTouchListener());	

				}
			}
			// The last row is added after the loop, since only a row-index change adds the earlier
			// ones.
			table.addView(row);
		} 
		catch (Exception e) {

		}
	}

	/**
	 * Checks the left list first, so a colour in both lists goes to the left panel.
	 */
	private int getPanelForColor(String color) {
		for(String c : leftPalletColors){
			if (c.equals(color)) {
				return COLOR_PANEL_LEFT;
			}
		}		
		for(String c : rightPalletColors){
			if (c.equals(color)) {
				return COLOR_PANEL_RIGHT;
			}
		}
		return 0;
	}

	/**
	 * On seven-inch tablets with density above 1, the workspace view's default text size becomes
	 * 23 px for every later tile. The font then shrinks by one pixel until the text and padding
	 * fit imageWidth; empty text keeps the default.
	 */
	private void setTextSizeToFit(TextView textView) {
		
		if (workspaceView.getIsSevenInchTab()){
			if(deviceDensity > 1.0f){
				workspaceView.setTextSizeDefault(23.0f);
			}
		}
		
		String text = textView.getText().toString();
		
		float textSize = workspaceView.getTextSizeDefault();
		int padding = workspaceView.getTextPadding()*2;
		
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); 
		while(((textView.getPaint().measureText(text)) + padding)> workspaceView.imageWidth){
			textSize = textSize - 1;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	/**
	 * Reads the spacing entry for the next column, nCol + 1. Only yellow, greenLite, grey and tan
	 * have spacing; every other colour returns 0. Example: greenLite with nCol 0 reads entry 1 and
	 * returns 15.
	 */
	private int getExtraColumnPaddingInPallete(String color, String letter, int nCol) {

		int extraSpace = 0;

		if (color.equals(COLOR_YELLOW)) {
			if((nCol + 1) < yellowPalleteSpaces.length){
				extraSpace = yellowPalleteSpaces[nCol + 1];
			}
		}
		else if (color.equals(COLOR_GREEN_LITE)) {
			if((nCol + 1) < greenPalleteSpaces.length){
				extraSpace = greenPalleteSpaces[nCol + 1];
			}
		}
		else if (color.equals(COLOR_GREY)) {
			if((nCol + 1) < greyPalleteSpaces.length){
				extraSpace = greyPalleteSpaces[nCol + 1];
			}
		}
		else if (color.equals(COLOR_TAN)) {
			if((nCol + 1) < tanPalleteSpaces.length){
				extraSpace = tanPalleteSpaces[nCol + 1];
			}
		}
		return extraSpace;
	}

	/**
	 * Shows the progress dialog, advances one lesson as the next-lesson button does, then
	 * dismisses it. Unlike the button it does not check purchase status, and reaching the last
	 * level sends it back to level 1.
	 */
	class SetLevelTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			mProgressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			if(level <=  LEVELS_ENABLED) // Max number of levels
			{
				btnPrevLesson.setBackgroundResource(R.drawable.selector_btn_top_prev);
				resetDataList();
				lessonIndex++;
				wordIndex = 0;
				if (lessonIndex >= lessonList.size()) 
				{
					level++;
					if (level > LEVELS_ENABLED) 
					{
						lessonIndex = lessonList.size()-1;
						btnNextLesson.setBackgroundResource(R.drawable.next_disabled);
						return null;
					}
					btnNextLesson.setBackgroundResource(R.drawable.selector_btn_top_next);
					lessonIndex = 0;
					setLessonList(level);
					setProcedureList(lesson);					
				}
				if (level == LEVELS_ENABLED) {					
					resetToFirstLevel();
				}
				loadProcedureData();
				if(true){							
					btnNextProcedure.setBackgroundResource(R.drawable.selector_btn_top_next);
					if (level == LEVELS_ENABLED && lessonIndex >= lessonList.size()-1) {
						lessonIndex = lessonList.size()-1;
						btnNextLesson.setBackgroundResource(R.drawable.next_disabled);						
					}
				}
				if(procedureList.size() == 1){
					btnNextProcedure.setEnabled(false);
					btnNextProcedure.setBackgroundResource(R.drawable.next_disabled);
					btnPrevProcedure.setEnabled(false);
					btnPrevProcedure.setBackgroundResource(R.drawable.prev_disabled);					
				}
				else {
					btnNextProcedure.setEnabled(true);
					btnNextProcedure.setBackgroundResource(R.drawable.selector_btn_top_next);
					btnPrevProcedure.setEnabled(true);
					btnPrevProcedure.setBackgroundResource(R.drawable.selector_btn_top_prev);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			mProgressDialog.dismiss();
			super.onPostExecute(result);
		}		
	}

	/*************TOUCH YOUR TILES AND DRAG THEM TO THE WORK AREA ***************/
	private final class MyTouchListener implements View.OnTouchListener
	{
		/**
		 * Drags a tray or palette tile. On down, a translucent snapshot is added to the frame and
		 * then moved by its padding, clamped to the workspace. On up, the copy is removed and, if
		 * the finger is below the tray, the tile is dropped; tiles with a second letter or
		 * rotation also count taps here.
		 */
		public boolean onTouch(View view, MotionEvent me) 
		{
			
			
			int headerHeight = headerLayout.getHeight();
			
			TileData tiledata = null;
			PalleteData palleteData = null;
			if (view.getTag()  instanceof TileData)
			{
				tiledata = (TileData)view.getTag();
			}
			if (view.getTag() instanceof PalleteData) {
				palleteData = (PalleteData)view.getTag();
			}

			if (me.getAction() == MotionEvent.ACTION_DOWN) 
			{
				status = START_DRAGGING;
				// Only one drag runs at a time; a second touch-down during a drag is refused.
				if(workspaceView.isDragInProgress){
					return false;
				}
				// Rebuilding the drawing cache makes the snapshot show the tile's current text,
				// second letter or rotation.
				view.destroyDrawingCache();
				view.setDrawingCacheEnabled(true);
				workspaceView.isDragInProgress = true;
				image=new ImageView(WorkspaceActivity.this);
				
				if(tiledata != null){						
					if(tiledata.supportRotation == 1 && tiledata.isDoubleTapConfirmed){						
						image.setImageBitmap(view.getDrawingCache());						
					}
					else {						
						image.setImageBitmap(view.getDrawingCache());	
					}
				}
				else {
					image.setImageBitmap(view.getDrawingCache());	
				}
				image.setAlpha(180);
				layout.addView(image, params);
				// The finger's offset within the tile is kept, so the copy and the dropped tile
				// stay under the same point of the finger.
				startX=(int)me.getX();
				startY=(int)me.getY();
				image.setPadding((int)me.getRawX()-startX, (int)me.getRawY()-startY - headerHeight - 25, 0, 0);
				image.invalidate();

			}			

			if (me.getAction() == MotionEvent.ACTION_UP) 
			{	
				status = STOP_DRAGGING;
				if(tiledata != null){
					layout.removeView(image);
				}
				if(palleteData != null){
					layout.removeView(image);
				}
				if(palleteData != null){
					layout.removeView(image);
				}
				
					// A drop counts only below the tray, the header and 30 units scaled by
					// density: with density 2, a header of 80 and a tray of 300, raw Y must exceed
					// 440.
					int Y = (int) (((int) me.getRawY() - lnTopContainer.getHeight() - (headerLayout.getHeight() + 30 * deviceDensity)));
					if (Y > 0) {
						addViewOnDrop(view, me);
					}					
				
				
				if (tiledata != null 
						&& (tiledata.showSecondLetter == 1 || tiledata.supportRotation == 1)) 
				{	
					// The first release records the time; the second calls the handler, which
					// accepts it as a double tap only within 300 ms.
					clickCount++;
					if(clickCount == 1){			              
						startTime = System.currentTimeMillis();
					}
					else if(clickCount == 2){ // double tap
						if(tiledata.showSecondLetter == 1){
							showSecondLetter(view, tiledata);
						}
						else if (tiledata.supportRotation == 1) {
							rotateLetter(view, tiledata);						
						}

					}
				}
				workspaceView.isDragInProgress = false;
			}
			else if (me.getAction() == MotionEvent.ACTION_CANCEL && status == START_DRAGGING)
			{
				// A gesture taken over by the system ends the drag without a drop.
				status = STOP_DRAGGING;
				layout.removeView(image);
				workspaceView.isDragInProgress = false;
			}
			else if (me.getAction() == MotionEvent.ACTION_MOVE && status == START_DRAGGING) 
			{			
				// The copy follows the finger, kept within the view's width and height, including
				// the tray.
				int X = (int) me.getRawX()-startX;
				int Y = (int) me.getRawY()-startY - headerHeight - 25;

				if (X < 0){
					X = 0;
				}
				if (workspaceView.imageWidth + X  > workspaceView.getWidth() - workspaceView.imageWidth/2) 
				{			
					X = workspaceView.getWidth()-workspaceView.imageWidth/2 - (workspaceView.imageWidth/4);
				}

				if (workspaceView.imageHeight + Y > lnTopContainer.getHeight() + workspaceView.getHeight() - 20 )
				{			
					Y = lnTopContainer.getHeight() + workspaceView.getHeight() - workspaceView.imageHeight/2 ;
				}
				if (Y < 0) {
					Y = 0;
				}				

				image.setPadding(X, Y, 0, 0);
				image.invalidate();	 		
			}
			return true;
		}
	}
	/**
	 * Three column positions around the screen centre. With a 1280 px screen, imageWidth 80, a
	 * first tile 120 wide and paddingX 2, the middle column is at 600, the left at 478 and the
	 * right at 682.
	 */
	private int[] getColumnXpos(int tile1Width) {

		int[] pos = new int[3];
		int midX = dm.widthPixels/2;
		int colPos2 = midX - (workspaceView.imageWidth/2);
		int colPos1 = colPos2 - tile1Width - paddingX ;
		int colPos3 = midX + (workspaceView.imageWidth/2) + paddingX;
		
		pos[0] = colPos1;
		pos[1] = colPos2;
		pos[2] = colPos3;
		return pos;
	}

	/**
	 * True when there are at least two rows and each has exactly three tokens with "*" only in the
	 * middle, as in "c+*+t-b+*+g"; "c+a+t-b+*+g" is false.
	 */
	private boolean isMultiline3ColumnWord(String wordValue) {

		boolean isMultiline3ColumnWord = false;		
		if (wordValue.contains("-")  && wordValue.contains("+") && wordValue.contains("*")) {
			String[] rowArr = getWordList(wordValue);
			if (rowArr.length >=2) {
				for (String row : rowArr) {
					String[] colArr = getGroupWordList(row);
					if (colArr.length != 3 || !colArr[1].equals("*") || colArr[0].equals("*") || colArr[2].equals("*")) {
						return isMultiline3ColumnWord;
					}					
				}
				isMultiline3ColumnWord = true;
			}			
		}
		return isMultiline3ColumnWord;
	}

	/**
	 * Colours repeat in every row when the word has no colours or fewer than its tiles. For
	 * "c+a+t-d+o+g" with "blue-yellow-blue", 3 < 6, so each row starts again at the first colour.
	 */
	private boolean isRepeatColorInRows(WordData wordData) {
		return wordData.color == null || getColorCountInWord(wordData.color) < getTileCountInWord(wordData.word);
	}

	private int getTileCountInWord(String wordValue) {
		// Rows that are just "*" and "*" tokens are not counted. With "a+b" there are two tokens,
		// counted as four, so a two-colour word still repeats its colours.
		String[] rows = wordValue.split("-");
		ArrayList<String> tokens = new ArrayList<String>();
		for (String row : rows) {
			if (row.equals("*")) {
				continue;
			}
			String[] columns = row.split(Pattern.quote("+"));
			for (String token : columns) {
				if (!token.equals("*")) {
					tokens.add(token);
				}
			}
		}
		// A two-tile word counts as four tiles
		return tokens.size() == 2 ? 4 : tokens.size();
	}

	/**
	 * Counts the "-" separated colours other than "*".
	 */
	private int getColorCountInWord(String colorValue) {
		String[] colorValues = colorValue.split("-");
		ArrayList<String> colors = new ArrayList<String>();
		for (String color : colorValues) {
			if (!color.equals("*")) {
				colors.add(color);
			}
		}
		return colors.size();
	}

	/**
	 * Adds up the widths of the given tokens, using the palette's card-tile width when there is
	 * one and imageWidth otherwise, with the same colour lookup as loadWords.
	 */
	private int getWordWidth(String[] arr, String[] colorArr) {		
		int tileWidth = 0;
		int wordWidth = 0;
		int baseTileWidth = workspaceView.imageWidth;
		for (int i = 0; i < arr.length; i++) {
			String value = arr[i];
			tileWidth = baseTileWidth;
			if (colorInfo != null) {				
				PalleteData pData;
				if (colorArr != null && i < colorArr.length) {
					pData = colorInfo.getColorPalleteDataForWord(colorArr[i], value);	
				}
				else {
					pData = colorInfo.getColorPalleteDataForWord(value);	
				}

				if (pData != null && pData.isCardTile()) {
					//Load width from pallete
					try {
						tileWidth = pData.getCardTileWidth(deviceDensity);
					} catch (UnSupportedMethodException e) {

					}

				}
			}
			wordWidth += tileWidth;
		}		
		return wordWidth;
	}
}
