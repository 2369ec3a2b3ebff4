/*
 * Shows one student's record, keeps that student's notes, and lets the user pick a level and
 * lesson to open in WorkspaceActivity. onCreateView binds the views and starts a web request for
 * level purchase statuses if the application has none stored. onResume calls refreshData, which
 * loads the student, rebuilds levelList and lessonArray from the database, then lets updateUI fill
 * the contact fields and notes and place currentLevelIndex and currentLessonIndex at the student's
 * stored reading index. Choosing a lesson (a single tap on the lesson field, the dialog, or the
 * arrows followed by a tap) stores the new reading index when it has changed and starts the
 * workspace. selectedStudentId is read by every load; 0 means no student is chosen and
 * STUDENT_ID_ALL_DELETED makes updateUI clear the screen.
 */
package com.calrivik.bartontiles.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.adapter.LevelExpandableListAdapter;
import com.calrivik.bartontiles.adapter.NoteAdapter;
import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.common.BaseFragment;
import com.calrivik.bartontiles.data.ContactData;
import com.calrivik.bartontiles.data.LessonsData;
import com.calrivik.bartontiles.data.LevelData;
import com.calrivik.bartontiles.data.LevelInfo;
import com.calrivik.bartontiles.data.LoginData;
import com.calrivik.bartontiles.data.NoteData;
import com.calrivik.bartontiles.data.StudentDetailsData;
import com.calrivik.bartontiles.data.utils.StudentDataUtils;
import com.calrivik.bartontiles.db.access.LessonAccess;
import com.calrivik.bartontiles.db.access.LevelAccess;
import com.calrivik.bartontiles.db.access.LoginAccess;
import com.calrivik.bartontiles.db.access.NotesAccess;
import com.calrivik.bartontiles.db.access.StudentDetailsAccess;
import com.calrivik.bartontiles.task.WebserviceTask;
import com.calrivik.bartontiles.ui.dialogs.ExpandableListDialog;
import com.calrivik.bartontiles.utils.DateUtils;
import com.calrivik.bartontiles.utils.DirectoryUtils;
import com.calrivik.bartontiles.utils.EmailUtils;
import com.calrivik.bartontiles.workspace.WorkspaceActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every button, the note adapter's delete callback, the
 * dialog's lesson callback and the level web task's listener, so all of these arrive on this one
 * object.
 */
public class StudentInfoFragment extends BaseFragment implements View.OnClickListener, NoteAdapter.DeleteNoteListener,
        LevelExpandableListAdapter.LessonClickListener, WebserviceTask.WebserviceTaskListener {

    /**
     * Instruction overlay, shown by checkTransparentLayer when the database has no students or
     * selectedStudentId is still 0.
     */
    RelativeLayout transparentLayer;
    private TextView tvName;
    private TextView tvLocation;
    private TextView tvDob;
    private TextView tvAge;
    private TextView tvGrade;
    private TextView tvSchool;
    private TextView tvStudentEmail;
    private TextView tvStudentPhone;
    private TextView tvPrimaryRelation;
    private TextView tvOtherEmail;
    private TextView tvOtherPhone;
    private TextView tvOtherRelation;
    private TextView tvOtherName;
    private TextView tvPrimaryName;
    private TextView tvPrimaryPhone;
    private TextView tvPrimaryEmail;
    /**
     * ibEmail mails every checked contact. The three per-contact buttons each keep their
     * recipient's address in their view tag, and onClick reads it from there.
     */
    private ImageButton ibEmail;
    private ImageButton ibEmailStudent;
    private ImageButton ibEmailOther;
    private ImageButton ibEmailPrimary;
    private ImageButton ibInfo;
    private ImageButton ibNotes;
    /**
     * These boxes choose which contacts ibEmail sends to. updateUI enables each box only when that
     * contact's email text is non-blank.
     */
    private CheckBox cbStudent;
    private CheckBox cbPrimary;
    private CheckBox cbOther;

    private ImageView ivProfile;
    private static final int TAB_INFO = 0;
    private static final int TAB_NOTES = 1;
    /**
     * Either TAB_INFO or TAB_NOTES. setEnabledTab refuses any other value.
     */
    private int enabledTab = TAB_INFO;
    public int selectedStudentId = 0;
    /**
     * -1 means the editor holds a new note, so Save inserts it. Any other value is the index into
     * studentNoteList of the note being edited, which is the list row position minus one for the
     * header.
     */
    private int selectedNotePosition = -1;
    public static final int STUDENT_ID_ALL_DELETED = -1;
    private ArrayList<NoteData> studentNoteList;
    private ImageButton ibClearNote;
    private ImageButton ibAddNote;
    private ImageButton ibSaveNote;
    private ImageButton ibDeleteNote;
    private EditText etNote;
    private ListView lstNotes;
    private NoteAdapter noteAdapter;
    /**
     * Last image decoded by getBitMap. It is kept so that onDestroy can recycle it.
     */
    private Bitmap bitMap;
    private StudentDetailsData studentData;

    private ProgressBar pbLoading;

    private ImageButton ibNextLesson;
    private ImageButton ibPrevLesson;
    private ImageButton ibWordLeftOrRight;
    private EditText etLessons;

    private View llPrimaryContactContainer;
    private View llOtherContactContainer;
    private View llNoteContainer;

    private static final int TASK_ID_GET_LEVEL = 1003;
    /**
     * Keyed by levelId, not by index in levelList. A level gets an entry only if it has at least
     * one lesson, so a lookup for a level with no lessons returns null.
     */
    private SparseArray<List<LessonsData>> lessonArray = new SparseArray<List<LessonsData>>();
    /**
     * The order of this list defines currentLevelIndex, the dialog's group positions and the
     * wrap-around order of the arrow buttons.
     */
    public List<LevelData> levelList = new ArrayList<LevelData>();
    public ExpandableListDialog expandableListDialog;
    private LoginData userCredentials;
    /**
     * Both indexes stay at -1 until prepareListForExpandableList finds at least one level. After
     * that they are positions in levelList and in that level's lesson list, not database ids.
     */
    private int currentLevelIndex = -1;
    private int currentLessonIndex = -1;
    /**
     * The arrow buttons compare against these totals to decide when to move to the next or
     * previous level.
     */
    public int totalLevelCount = 0;
    public int totalLessonCount = 0;

    /**
     * Holds the "leftHanded" flag, which is toggled by ibWordLeftOrRight and read by
     * setLeftOrRight.
     */
    SharedPreferences sharedpreferences;

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup vg, Bundle bundle) {
        // The layout is inflated without a parent, so the view is not attached here. The fragment
        // manager attaches the returned view.
        View view = layoutinflater.inflate(R.layout.fragment_student_info, null);
        initialization(view);
        return view;
    }

    private void initialization(View view) {

        // A private preferences file, opened before setLeftOrRight reads the hand setting from it.
        sharedpreferences = getActivity().getSharedPreferences("BartonPref", Context.MODE_PRIVATE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View hView = inflater.inflate(R.layout.layout_note_header, null);

        transparentLayer = (RelativeLayout) view.findViewById(R.id.instructionAddStudent);
        // This runs while selectedStudentId is still whatever it was when the view was created, so
        // with the default of 0 the overlay starts visible.
        checkTransparentLayer();
        ibInfo = (ImageButton) view.findViewById(R.id.ibStudentInfo);
        ibNotes = (ImageButton) view.findViewById(R.id.ibNotesInfo);
        ibInfo.setOnClickListener(this);
        ibNotes.setOnClickListener(this);

        tvName = (TextView) view.findViewById(R.id.tvName);
        tvLocation = (TextView) view.findViewById(R.id.tvLOcation);
        tvDob = (TextView) view.findViewById(R.id.tvDob);
        tvGrade = (TextView) view.findViewById(R.id.tvGrade);
        tvAge = (TextView) view.findViewById(R.id.tvAge);
        tvOtherEmail = (TextView) view.findViewById(R.id.tvEmailOther);
        tvOtherName = (TextView) view.findViewById(R.id.tvOtherName);
        tvOtherPhone = (TextView) view.findViewById(R.id.tvPhoneOther);
        tvOtherRelation = (TextView) view.findViewById(R.id.tvRelationOther);
        tvPrimaryEmail = (TextView) view.findViewById(R.id.tvEmailPrimary);
        tvPrimaryName = (TextView) view.findViewById(R.id.tvPrimaryName);
        tvPrimaryPhone = (TextView) view.findViewById(R.id.tvPhonePrimary);
        tvPrimaryRelation = (TextView) view.findViewById(R.id.tvRelationPrimary);
        tvSchool = (TextView) view.findViewById(R.id.tvSchool);
        tvStudentEmail = (TextView) view.findViewById(R.id.tvStudentEmail);
        tvStudentPhone = (TextView) view.findViewById(R.id.tvStudentPhone);

        cbStudent = (CheckBox) view.findViewById(R.id.cbStudent);
        cbPrimary = (CheckBox) view.findViewById(R.id.cbPrimary);
        cbOther = (CheckBox) view.findViewById(R.id.cbOther);

        ibEmail = (ImageButton) view.findViewById(R.id.ibEmail);
        ibEmailStudent = (ImageButton) view.findViewById(R.id.ibEmailStudent);
        ibEmailOther = (ImageButton) view.findViewById(R.id.ibEmailOther);
        ibEmailPrimary = (ImageButton) view.findViewById(R.id.ibEmailPrimary);

        ivProfile = (ImageView) view.findViewById(R.id.imgProfile);

        ibNextLesson = (ImageButton) view.findViewById(R.id.ibNext);
        ibPrevLesson = (ImageButton) view.findViewById(R.id.ibPrev);
        ibWordLeftOrRight = (ImageButton) view.findViewById(R.id.ibWordLeftRight);
        etLessons = (EditText) view.findViewById(R.id.etLessons);

        llPrimaryContactContainer = view.findViewById(R.id.llPrimaryContactContainer);
        llOtherContactContainer = view.findViewById(R.id.llOtherContactContainer);

        pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);

        // The note buttons and editor must be looked up in hView, not in the fragment view,
        // because the header is not yet part of the list.
        ibClearNote = (ImageButton) hView.findViewById(R.id.ibClearNote);
        ibAddNote = (ImageButton) hView.findViewById(R.id.ibAddNote);
        ibSaveNote = (ImageButton) hView.findViewById(R.id.ibSaveNote);
        ibDeleteNote = (ImageButton) hView.findViewById(R.id.ibDeleteNote);
        etNote = (EditText) hView.findViewById(R.id.etNotes);

        lstNotes = (ListView) view.findViewById(R.id.listNotes);

        llNoteContainer = view.findViewById(R.id.llNoteListContainer);
        // The header is added here, before any adapter is set. setStudentNoteList sets the adapter
        // later, from onResume.
        lstNotes.addHeaderView(hView);

        // Starts the level-status request only if the application has no list yet. Later fragments
        // reuse the stored list.
        populateLevelsList();

        // Sets the hand button's image to match the saved preference before any click can toggle
        // it.
        setLeftOrRight();

        ibEmail.setOnClickListener(this);
        ibEmailOther.setOnClickListener(this);
        ibEmailPrimary.setOnClickListener(this);
        ibEmailStudent.setOnClickListener(this);
        ibClearNote.setOnClickListener(this);
        ibAddNote.setOnClickListener(this);
        ibSaveNote.setOnClickListener(this);
        ibDeleteNote.setOnClickListener(this);
        ibNextLesson.setOnClickListener(this);
        ibPrevLesson.setOnClickListener(this);
        ibWordLeftOrRight.setOnClickListener(this);
        // A single tap opens the workspace after 300 ms; a second tap within that time shows the lesson list instead.
        etLessons.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A first press, or any press more than 300 ms after the previous one, sets
                // firstTouch, records the time, schedules the check and returns false so the
                // EditText still receives the press. A press within 300 ms clears firstTouch, so
                // the pending check does nothing, and opens the dialog instead. Example: presses
                // at 0 ms and 200 ms give 200 ≤ 300, which clears the flag and shows the list. All
                // other events, including that second press, return true and are consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!firstTouch || System.currentTimeMillis() - time > 300) {
                        firstTouch = true;
                        time = System.currentTimeMillis();
                        // The Handler is created on the UI thread during the touch, so the delayed
                        // check also runs on the UI thread.
                        Handler myHandler = new Handler();
                        myHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (firstTouch) {
                                    // currentLevelIndex and currentLessonIndex are read when the
                                    // check runs, 300 ms after the press, not at the moment of the
                                    // press.
                                    int levelId = levelList.get(currentLevelIndex).levelId;
                                    boolean isLevelEnabled = isLevelEnabled(levelId);
                                    // If the level is not marked as purchased in the application's
                                    // list, the tap does nothing.
                                    if (isLevelEnabled) {
                                        updateReadingIndex(currentLevelIndex, currentLessonIndex);
                                    }
                                }
                            }
                        }, 300);
                        return false;
                    } else {
                        firstTouch = false;
                        // The dialog is shown only after the web request has stored at least one
                        // level entry. Before that, a double tap has no effect.
                        if (((BartonApp) getActivity().getApplicationContext()).levelsInfoLis != null
                                && ((BartonApp) getActivity().getApplicationContext()).levelsInfoLis.size() > 0) {
                            showExpandableList();
                        }
                    }
                }
                return true;
            }
        });
        lstNotes.setOnItemClickListener(noteItemClickListener);
    }

    /**
     * Shared between successive touches. After a single tap the flag stays set, so the next press
     * is judged only by the elapsed time.
     */
    protected boolean firstTouch;
    protected long time;

    /**
     * Calls the web task only when the application-wide list is null. An empty list that is not
     * null is never re-requested here.
     */
    private void populateLevelsList() {
        if (((BartonApp) getActivity().getApplicationContext()).levelsInfoLis == null) {
            getLevelTask();
        }
    }

    /**
     * Scans every stored entry and returns true if any entry with this levelId has the exact
     * status "Purchased" or "Purchased Manually". It returns false when the list is null or empty,
     * or when no entry matches.
     */
    private boolean isLevelEnabled(final int levelId) {
        boolean isEnabled = false;
        if (((BartonApp) getActivity().getApplicationContext()).levelsInfoLis != null
                && ((BartonApp) getActivity().getApplicationContext()).levelsInfoLis.size() > 0) {
            for (LevelInfo info : ((BartonApp) getActivity().getApplicationContext()).levelsInfoLis) {
                if (info.levelId == levelId) {
                    if (info.status.equals("Purchased") || info.status.equals("Purchased Manually")) {
                        isEnabled = true;
                    }
                }
            }
        }
        return isEnabled;
    }

    @Override
    public void onResume() {
        // refreshData rebuilds the lists and the label. setLevelString("") may then overwrite the
        // label, depending on the application's isUpdate flag.
        super.onResume();
        refreshData();
        setLevelString("");
    }

    /**
     * The student must be loaded before prepareListForExpandableList runs, because that method
     * reads studentData.readingIndex to place the lesson indexes. updateUI then loads the same
     * student again.
     */
    private void refreshData() {
        studentData = StudentDetailsAccess.getStudentDetail(selectedStudentId);
        prepareListForExpandableList();
        if (studentData != null) {
            updateUI();
        }
    }

    /**
     * The overlay stays up whenever there is nothing to show: no students in the database, or none
     * selected.
     */
    private void checkTransparentLayer() {
        if (StudentDetailsAccess.getStudentsCount() == 0 || selectedStudentId == 0) {
            transparentLayer.setVisibility(View.VISIBLE);
        } else {
            transparentLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Uses getView(), so it only works after onCreateView has returned a view. Exactly one of the
     * two containers is visible, and the pressed button shows its active image.
     */
    private void setTabs() {
        if (enabledTab == TAB_INFO) {
            getView().findViewById(R.id.llStudentInfoContainer).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.llNotesContainer).setVisibility(View.GONE);
            ibInfo.setBackgroundResource(R.drawable.studentbtn_active);
            ibNotes.setBackgroundResource(R.drawable.notesbtn);
        } else {
            getView().findViewById(R.id.llStudentInfoContainer).setVisibility(View.GONE);
            getView().findViewById(R.id.llNotesContainer).setVisibility(View.VISIBLE);
            ibInfo.setBackgroundResource(R.drawable.studentbtn);
            ibNotes.setBackgroundResource(R.drawable.notesbtn_active);
        }
    }

    /**
     * Public entry for switching tabs. An unknown value only logs an error and leaves the current
     * tab shown.
     */
    public void setEnabledTab(int tab) {
        if (tab == TAB_INFO || tab == TAB_NOTES) {
            enabledTab = tab;
            setTabs();
        } else {
            Log.e("StudentInfo", "Error: set enabled tab:Unsupported tab value");
        }
    }

    /**
     * Puts the notes tab back into insert mode. It empties the editor, forgets the selected note
     * and turns delete mode off if an adapter exists.
     */
    public void resetNotesTab() {
        etNote.setText("");
        selectedNotePosition = -1;
        ibDeleteNote.setBackgroundResource(R.drawable.selector_delete_note_btn);
        if (noteAdapter != null) {
            noteAdapter.isDeleteMode = false;
            noteAdapter.clearSelection();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view identity. Tab buttons call setTabs only when the tab
        // actually changes.
        if (view == ibInfo) {
            if (enabledTab != TAB_INFO) {
                enabledTab = TAB_INFO;
                setTabs();
            }
        } else if (view == ibNotes) {
            if (enabledTab != TAB_NOTES) {
                enabledTab = TAB_NOTES;
                setTabs();
            }
        } else if (view == ibEmail) {
            try {
                ArrayList<String> toAddress = new ArrayList<String>();
                // At least one box must be checked, or an alert is shown instead. Recipients are
                // added in the order other, primary, student, and any checked contact whose tag is
                // null or empty is skipped. Example: with Student and Primary checked and an empty
                // primary tag, the mail goes to the student only. If every checked tag is empty,
                // an empty array is passed.
                if (cbOther.isChecked() || cbStudent.isChecked() || cbPrimary.isChecked()) {
                    if (cbOther.isChecked() && ibEmailOther.getTag() != null
                            && ibEmailOther.getTag().toString().length() > 0) {
                        toAddress.add(ibEmailOther.getTag().toString());
                    }
                    if (cbPrimary.isChecked() && ibEmailPrimary.getTag() != null
                            && ibEmailPrimary.getTag().toString().length() > 0) {
                        toAddress.add(ibEmailPrimary.getTag().toString());
                    }
                    if (cbStudent.isChecked() && ibEmailStudent.getTag() != null
                            && ibEmailStudent.getTag().toString().length() > 0) {
                        toAddress.add(ibEmailStudent.getTag().toString());
                    }
                    sendEmail(toAddress.toArray(new String[toAddress.size()]));
                } else {
                    showAlert(R.string.alert_msg_select_contact, getActivity());
                }

            } catch (Exception e) {
                Log.e("StudentInfo", "Exception in mail button click");
            }
        } else if (view == ibEmailOther) {
            try {
                // The address comes from the tag set by updateUI. Any exception, such as a null
                // tag, is caught and logged.
                sendEmail(new String[] { ibEmailOther.getTag().toString() });
            } catch (Exception e) {
                Log.e("StudentInfo", "Exception in mail button click");
            }
        } else if (view == ibEmailPrimary) {
            try {
                sendEmail(new String[] { ibEmailPrimary.getTag().toString() });

            } catch (Exception e) {
                Log.e("StudentInfo", "Exception in mail button click");
            }
        } else if (view == ibEmailStudent) {
            try {
                sendEmail(new String[] { ibEmailStudent.getTag().toString() });

            } catch (Exception e) {
                Log.e("StudentInfo", "Exception in mail button click");
            }
        } else if (view == ibAddNote) {
            // Empties the editor and resets selectedNotePosition to -1, so the next Save inserts a
            // new note rather than overwriting the one being edited.
            etNote.setText("");
            etNote.requestFocus();
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etNote, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            selectedNotePosition = -1;
        } else if (view == ibDeleteNote) {
            // Toggles the adapter's delete mode, but only when there are notes. The button shows
            // the "done" image while delete mode is on. Turning the mode off also clears any rows
            // marked for deletion.
            selectedNotePosition = -1;
            etNote.setText("");
            if (noteAdapter != null && noteAdapter.getCount() > 0) {
                if (noteAdapter.isDeleteMode) {
                    ibDeleteNote.setBackgroundResource(R.drawable.selector_delete_note_btn);
                    noteAdapter.isDeleteMode = false;
                    noteAdapter.clearSelection();
                    noteAdapter.notifyDataSetChanged();
                } else {
                    ibDeleteNote.setBackgroundResource(R.drawable.selector_delete_done_btn);
                    noteAdapter.isDeleteMode = true;
                    noteAdapter.notifyDataSetChanged();
                }
            }
        } else if (view == ibSaveNote) {
            // Blank text, after trimming, gives an alert and saves nothing. Otherwise
            // selectedNotePosition chooses between insert and update. The update path stores the
            // trimmed text and reloads the list. Either way the editor returns to insert mode.
            if (etNote.getText().toString().trim().length() > 0) {
                if (selectedNotePosition < 0) {
                    addNewNote();
                } else if (selectedNotePosition >= 0) {
                    NoteData data = studentNoteList.get(selectedNotePosition);
                    data.note = etNote.getText().toString().trim();
                    NotesAccess.updateStudentNote(data);
                    setStudentNoteList();
                }
                etNote.setText("");
                selectedNotePosition = -1;
            } else {
                showAlert(R.string.alert_msg_empty_note, getActivity());
            }
        } else if (view == ibClearNote) {
            etNote.setText("");
        } else if (view == etLessons) {
            showExpandableList();
        } else if (view == ibNextLesson) {

            showNextLesson();
        } else if (view == ibPrevLesson) {
            showPrevLesson();
        } else if (view == ibWordLeftOrRight) {
            // The image is chosen from the old value, so it matches the value about to be saved.
            // For example, false becomes true and shows the left image, which is the same image
            // setLeftOrRight shows for true.
            boolean value = sharedpreferences.getBoolean("leftHanded", false);
            if (!value) {
                ibWordLeftOrRight.setBackgroundResource(R.drawable.selector_btn_left);
            } else {
                ibWordLeftOrRight.setBackgroundResource(R.drawable.selector_btn_right);
            }
            value = !value;
            saveLeftOrRight(value);
        }
    }

    /**
     * Passes the recipients and the localized subject to EmailUtils.
     */
    private void sendEmail(String[] toAddress) {
        EmailUtils.sendEmailtoStudentContacts(getActivity(), toAddress, getString(R.string.email_subject));
    }

    /**
     * Steps back one lesson, and from lesson 0 goes to the last lesson of the previous level,
     * wrapping from the first level to the last. Example: with 5 levels, at level index 0 and
     * lesson 0, it moves to level index 4 and that level's final lesson. Each level in levelList
     * needs an entry in lessonArray, or the size lookup fails.
     */
    private void showPrevLesson() {
        if (currentLessonIndex == 0) {
            if (currentLevelIndex == 0) {
                currentLevelIndex = totalLevelCount - 1;
            } else {
                currentLevelIndex--;
            }
            totalLessonCount = lessonArray.get(levelList.get(currentLevelIndex).levelId).size();
            currentLessonIndex = totalLessonCount - 1;
        } else {
            currentLessonIndex--;
            totalLessonCount = lessonArray.get(levelList.get(currentLevelIndex).levelId).size();
        }
        // The first call writes the label with the Posttest rule. The second call replaces it with
        // the plain "Lesson n" form when the application reports isUpdate().
        setLevelString();
        setLevelString("");
    }

    /**
     * Steps forward one lesson, and from a level's last lesson goes to lesson 0 of the next level,
     * wrapping from the last level to the first. Example: with 3 lessons at lesson index 2, 2
     * equals 3 - 1, so the level advances. totalLessonCount must already hold the current level's
     * size for this comparison to be right.
     */
    private void showNextLesson() {
        if (currentLessonIndex == totalLessonCount - 1) {
            if (currentLevelIndex == totalLevelCount - 1) {
                currentLevelIndex = 0;
            } else {
                currentLevelIndex++;
            }
            currentLessonIndex = 0;
            totalLessonCount = lessonArray.get(levelList.get(currentLevelIndex).levelId).size();
        } else {
            currentLessonIndex++;
            totalLessonCount = lessonArray.get(levelList.get(currentLevelIndex).levelId).size();
        }
        setLevelString();
        setLevelString("");
    }

    /**
     * Shows the dialog built by initialiseLevelExpandableList.
     */
    private void showExpandableList() {
        expandableListDialog.show(getFragmentManager(), "");
    }

    /**
     * Builds the dialog once, over the shared levelList and lessonArray, and on later calls only
     * moves its highlighted item to the current level and lesson.
     */
    private void initialiseLevelExpandableList() {
        if (expandableListDialog == null) {
            expandableListDialog = new ExpandableListDialog(etLessons, levelList, lessonArray);
            expandableListDialog.setSelectedItemPosition(currentLevelIndex, currentLessonIndex);
            expandableListDialog.setLessonClickListener(this);
        } else {
            expandableListDialog.setSelectedItemPosition(currentLevelIndex, currentLessonIndex);
        }
    }

    /**
     * Stamps the note with the current date and the selected student, inserts it, and reloads the
     * list so the new row appears. The text is stored as typed, without trimming.
     */
    private void addNewNote() {
        NoteData noteData = new NoteData();
        noteData.createdDate = DateUtils.getCurrentDate();
        noteData.studentId = selectedStudentId;
        noteData.note = etNote.getText().toString();
        NotesAccess.insertStudentNote(noteData);
        setStudentNoteList();
    }

    /**
     * Clears the student fields, unchecks the boxes, disables the mail buttons, empties their
     * address tags, hides both contact blocks, restores the default photo, re-evaluates the
     * overlay and returns to the info tab with an empty note editor.
     */
    public void resetUI() {

        tvName.setText("");
        tvLocation.setText("");
        tvDob.setText("");
        tvAge.setText("");
        tvGrade.setText("");
        tvSchool.setText("");
        tvStudentEmail.setText("");
        cbStudent.setChecked(false);
        cbPrimary.setChecked(false);
        cbOther.setChecked(false);
        ibEmail.setEnabled(false);
        ibEmailStudent.setEnabled(false);
        ibEmailPrimary.setEnabled(false);

        tvStudentPhone.setText("");
        ibEmailStudent.setTag("");
        tvPrimaryPhone.setText("");

        tvPrimaryRelation.setText("");

        ibEmailOther.setTag("");
        ibEmailPrimary.setTag("");
        tvOtherName.setText("");
        tvOtherEmail.setText("");

        llPrimaryContactContainer.setVisibility(View.GONE);
        llOtherContactContainer.setVisibility(View.GONE);

        ivProfile.setImageResource(R.drawable.profile_img);
        checkTransparentLayer();
        setEnabledTab(TAB_INFO);
        resetNotesTab();
    }

    /**
     * commit() writes synchronously, so the new value is on disk before the click handler returns.
     */
    private void saveLeftOrRight(boolean value) {
        SharedPreferences.Editor prefEditor = sharedpreferences.edit();
        prefEditor.putBoolean("leftHanded", value);
        prefEditor.commit();
    }

    /**
     * true shows the left image and false, the default, shows the right image.
     */
    private void setLeftOrRight() {
        boolean value = sharedpreferences.getBoolean("leftHanded", false);
        if (value) {
            ibWordLeftOrRight.setBackgroundResource(R.drawable.selector_btn_left);
        } else {
            ibWordLeftOrRight.setBackgroundResource(R.drawable.selector_btn_right);
        }
    }

    /**
     * Trims the four address fields in place on studentData, then joins the non-empty ones with ",
     * ". Example: an empty street, city "Springfield", an empty state and country "Canada" give
     * "Springfield, Canada". The city adds no comma because the street is empty, the state is
     * skipped, and the country adds ", " because the city is set.
     */
    private String getLocationStr() {
        studentData.street = studentData.street.trim();
        studentData.city = studentData.city.trim();
        studentData.state = studentData.state.trim();
        studentData.country = studentData.country.trim();
        final StringBuffer location = new StringBuffer(studentData.street);
        if (!studentData.city.equals("")) {
            if (!studentData.street.equals("")) {
                location.append(", ");
            }
            location.append(studentData.city);
        }
        if (!studentData.state.equals("")) {
            if (studentData.city.equals("") && studentData.street.equals("")) {

            } else {
                location.append(", ");
            }
            location.append(studentData.state);
        }
        if (!studentData.country.equals("")) {
            if (studentData.street.equals("") && studentData.city.equals("") && studentData.state.equals("")) {

            } else {
                location.append(", ");
            }
            location.append(studentData.country);
        }

        return location.toString();
    }

    public void updateUI() {
        // The student is reloaded here rather than reusing refreshData's copy, because updateUI is
        // public and can run without refreshData.
        Log.d("", "updateUI called:+selectedStudentId=" + selectedStudentId);
        studentData = StudentDetailsAccess.getStudentDetail(selectedStudentId);

        // STUDENT_ID_ALL_DELETED clears the screen. An id with no stored student leaves the
        // current UI unchanged.
        if (selectedStudentId == StudentInfoFragment.STUDENT_ID_ALL_DELETED) {
            resetUI();
        } else if (studentData != null) {
            setEnabledTab(TAB_INFO);
            resetNotesTab();
            tvName.setText(studentData.firstName + " " + studentData.lastName);

            tvLocation.setText(getLocationStr());

            tvDob.setText(String.valueOf(studentData.dateOfBirth));
            tvAge.setText(String.valueOf(studentData.age));
            tvGrade.setText(String.valueOf(studentData.grade));
            tvSchool.setText(String.valueOf(studentData.school));
            tvStudentEmail.setText(String.valueOf(studentData.email));
            // The local email variable is reused below for each contact's address.
            String email = String.valueOf(studentData.email);
            cbStudent.setChecked(false);
            cbPrimary.setChecked(false);
            cbOther.setChecked(false);

            // The student's box and mail button are enabled only for non-blank text.
            if (email != null && email.trim().length() > 0) {
                cbStudent.setEnabled(true);
                ibEmailStudent.setEnabled(true);
            } else {
                cbStudent.setEnabled(false);
                ibEmailStudent.setEnabled(false);
            }

            // The combined mail button follows StudentDataUtils.hasEmail rather than the
            // individual checks above.
            if (StudentDataUtils.hasEmail(studentData)) {
                ibEmail.setEnabled(true);
            } else {
                ibEmail.setEnabled(false);
            }

            tvStudentPhone.setText(String.valueOf(studentData.phone));

            ibEmailStudent.setTag(String.valueOf(studentData.email));
            // Both contact blocks are hidden first, so each reappears only if a matching contact
            // is found in the loop.
            llPrimaryContactContainer.setVisibility(View.GONE);
            llOtherContactContainer.setVisibility(View.GONE);

            if (studentData.contactList != null && studentData.contactList.size() > 0) {
                for (ContactData contact : studentData.contactList) {
                    email = String.valueOf(contact.email);

                    // isPrimary equal to 1 fills the primary block, and every other value fills
                    // the other block. Each contact overwrites the same views, so with several
                    // contacts of one kind the last one in the list is shown.
                    if (contact.isPrimary == 1) {
                        llPrimaryContactContainer.setVisibility(View.VISIBLE);
                        ibEmailPrimary.setTag(String.valueOf(contact.email));
                        tvPrimaryName.setText(String.valueOf(contact.name));
                        tvPrimaryEmail.setText(String.valueOf(contact.email));

                        if (email != null && email.trim().length() > 0) {
                            cbPrimary.setEnabled(true);
                            ibEmailPrimary.setEnabled(true);
                        } else {
                            cbPrimary.setEnabled(false);
                            ibEmailPrimary.setEnabled(false);
                        }

                        tvPrimaryPhone.setText(String.valueOf(contact.phone));
                        tvPrimaryRelation.setText(String.valueOf(contact.relation).trim());
                    } else {
                        llOtherContactContainer.setVisibility(View.VISIBLE);
                        ibEmailOther.setTag(String.valueOf(contact.email));
                        tvOtherName.setText(String.valueOf(contact.name));
                        tvOtherEmail.setText(String.valueOf(contact.email));

                        if (email != null && email.trim().length() > 0) {
                            cbOther.setEnabled(true);
                            ibEmailOther.setEnabled(true);
                        } else {
                            cbOther.setEnabled(false);
                            ibEmailOther.setEnabled(false);
                        }

                        tvOtherPhone.setText(String.valueOf(contact.phone));
                        tvOtherRelation.setText(String.valueOf(contact.relation).trim());
                    }
                }
            } else {
                llPrimaryContactContainer.setVisibility(View.GONE);
                llOtherContactContainer.setVisibility(View.GONE);
            }
            // The default image is shown at once, and SetImageTask replaces it when the file has
            // been decoded.
            ivProfile.setImageResource(R.drawable.profile_img);
            // Order matters here. The reading index must be placed in the lesson indexes before
            // the dialog's selection is set from them.
            setProfileImage();
            setStudentNoteList();
            getCurrentReadingIndex();
            initialiseLevelExpandableList();
        }
    }

    /**
     * Starts a new background load on every call.
     */
    private void setProfileImage() {
        new SetImageTask().execute();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, so they can change the spinner and the
     * image. Only the file work runs in doInBackground. A null result falls back to the default
     * image.
     */
    class SetImageTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return getBitMap();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            pbLoading.setVisibility(View.GONE);
            if (result != null) {
                ivProfile.setImageBitmap(result);
            } else {
                ivProfile.setImageResource(R.drawable.profile_img);
            }
        }
    }

    /**
     * Reads "<selectedStudentId>.jpg" from the profile image folder and decodes it. If decoding
     * succeeds, it writes the bitmap back to the same path as PNG, where the quality argument of
     * 100 has no effect. A missing file throws FileNotFoundException, which is an IOException, so
     * the method logs it and returns null.
     */
    public Bitmap getBitMap() {
        bitMap = null;
        try {
            String filePath = DirectoryUtils.getProfileImagePath(getActivity(), selectedStudentId + ".jpg");
            FileInputStream fileInStream = new FileInputStream(filePath);
            try {
                bitMap = BitmapFactory.decodeStream(fileInStream);
            } finally {
                fileInStream.close();
            }
            if (bitMap != null) {
                FileOutputStream out = new FileOutputStream(filePath);
                bitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitMap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the last decoded bitmap's pixels when the fragment is destroyed.
        if (bitMap != null) {
            bitMap.recycle();
        }
        bitMap = null;
    }

    /**
     * Reloads the selected student's notes. A non-empty result creates the adapter once, or hands
     * the new list to the existing one, and shows the delete button. An empty or null result
     * removes the adapter and hides the delete button. The header row stays, because it was added
     * to the list itself.
     */
    private void setStudentNoteList() {
        if (studentNoteList != null) {
            studentNoteList.clear();
        }
        studentNoteList = NotesAccess.getStudentNoteList(selectedStudentId);
        if (studentNoteList != null && studentNoteList.size() > 0) {
            ibDeleteNote.setVisibility(View.VISIBLE);
            if (noteAdapter == null) {
                noteAdapter = new NoteAdapter(getActivity(), studentNoteList, this);
                lstNotes.setAdapter(noteAdapter);
            }
            noteAdapter.setData(studentNoteList);
        } else {
            noteAdapter = null;
            lstNotes.setAdapter(noteAdapter);
            ibDeleteNote.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the adapter after a note is removed. It reloads the list and, once no notes
     * remain, restores the normal delete image.
     */
    @Override
    public void onNoteDeleted() {
        setStudentNoteList();
        if (studentNoteList == null || studentNoteList.size() <= 0) {
            ibDeleteNote.setBackgroundResource(R.drawable.selector_delete_note_btn);
            if (noteAdapter != null) {
                noteAdapter.isDeleteMode = false;
            }
        }
    }

    /**
     * Loads every level and, for each one, its lessons, keyed by levelId. The indexes are set to 0
     * first so that setLevelString has a valid position. getCurrentReadingIndex then moves them to
     * the student's saved place. lessonArray is not cleared, so entries from earlier calls remain
     * unless the same levelId replaces them.
     */
    private void prepareListForExpandableList() {
        levelList = LevelAccess.getAllLevels();
        ArrayList<LessonsData> lessonsList;
        if (levelList != null && levelList.size() > 0) {
            for (LevelData level : levelList) {
                lessonsList = LessonAccess.getAllLessonsByLevel(level.levelId);
                if (lessonsList != null && lessonsList.size() > 0) {
                    lessonArray.put(level.levelId, lessonsList);
                }
            }
            totalLevelCount = levelList.size();
            currentLessonIndex = 0;
            currentLevelIndex = 0;
            setLevelString();
            getCurrentReadingIndex();
            initialiseLevelExpandableList();
        }
    }

    private void setLevelString() {
        // The label shows the level's id, not its index, and the lesson as a 1-based position.
        String levelStr = "Proceed to Level " + levelList.get(currentLevelIndex).levelId;
        String lessonStr = "Lesson " + (currentLessonIndex + 1);
        // On the last lesson of a level, "Posttest" replaces the lesson number, except at list
        // positions 2, 3, 10 and 11. Example: at index 0, for level id 1 with 10 lessons, lesson
        // index 9 gives "Proceed to Level 1 - Posttest", and index 4 gives "Lesson 5".
        if (((currentLevelIndex != 2) && (currentLevelIndex != 3) && (currentLevelIndex != 10) && (currentLevelIndex != 11))
                && (currentLessonIndex == lessonArray.get(levelList.get(currentLevelIndex).levelId).size() - 1)) {
            lessonStr = "Posttest";
        }
        String level = levelStr + " - " + lessonStr;
        etLessons.setText(level);
    }

    /**
     * Writes the plain "Lesson n" label with no Posttest substitution, and only when the
     * application's isUpdate() returns true. Otherwise it leaves the label unchanged.
     */
    private void setLevelString(String string) {

        if (((BartonApp) getActivity().getApplication()).isUpdate()) {
            String levelStr = "Proceed to Level " + levelList.get(currentLevelIndex).levelId;
            String lessonStr = "Lesson " + (currentLessonIndex + 1);
            String level = levelStr + " - " + lessonStr;
            Log.v("TILEAPP", "level Text = " + level);

            etLessons.setText(level);
        }
    }

    /**
     * The dialog's group position is an index into levelList, and its child position is an index
     * into that level's lessons.
     */
    @Override
    public void onLessonClick(int groupPosition, int childPosition) {
        Log.v("TILEApp", "onLessonClick");
        int levelId = levelList.get(groupPosition).levelId;
        int lessonId = lessonArray.get(levelId).get(childPosition).lessonId;
        updateReadingIndex(groupPosition, childPosition);
    }

    /**
     * The stored reading index has the form "levelId,lessonId[,procedureId,wordId]". Choosing a
     * different level or lesson writes "levelId,lessonId" to the student's row and opens the
     * workspace at procedure 0 and word 0. Choosing the stored one resumes where the student left
     * off. Example: with "3,12,2,7" stored, lesson 12 opens at 2 and 7, while lesson 13 stores
     * "3,13" and opens at 0 and 0. studentData keeps its old value until the next reload.
     */
    private void updateReadingIndex(int groupPosition, int childPosition) {
        int levelId = levelList.get(groupPosition).levelId;
        int lessonId = lessonArray.get(levelId).get(childPosition).lessonId;
        int[] levelArr = getLevelInfo(studentData.readingIndex);
        int procedureId = levelArr[2];
        int wordId = levelArr[3];
        String readingIndex = levelId + "," + lessonId;
        String updateQuery = "update ZSTUDENTS set ZREADINGINDEX = '" + readingIndex + "' where Z_PK = " + selectedStudentId;

        if (levelArr[0] != levelId || levelArr[1] != lessonId) {
            BartonApp.sqLiteDatabase.execSQL(updateQuery);
            procedureId = 0;
            wordId = 0;
        }

        // The student is also stored in a static field on the application class before the
        // activity starts.
        BartonApp.selectedStudentId = selectedStudentId;
        moveToWorkspace(levelId, lessonId, procedureId, wordId);
    }

    /**
     * Closes the dialog and drops it, so a later updateUI builds a new one. All four ids are
     * passed as strings in the "reading_index" array.
     */
    private void moveToWorkspace(int levelId, int lessonId, int procedureId, int wordId) {
        if (expandableListDialog != null) {
            expandableListDialog.dismissDialog();
            expandableListDialog = null;
        }
        Intent intent = new Intent(getActivity(), WorkspaceActivity.class);
        String[] values = { "" + levelId, "" + lessonId, "" + procedureId, "" + wordId };
        intent.putExtra("reading_index", values);
        intent.putExtra("StudentId", "" + selectedStudentId);
        startActivity(intent);
    }

    /**
     * Splits the string on commas into at most four integers and leaves unused slots at 0.
     * StringTokenizer skips empty tokens, so "3,,5" gives 3, 5, 0, 0. Null or empty input gives
     * all zeros. A non-numeric token throws NumberFormatException.
     */
    private int[] getLevelInfo(String info) {
        int[] arr = { 0, 0, 0, 0 };
        if (info != null && info.length() != 0) {
            StringTokenizer tokenizer = new StringTokenizer(info, ",");
            int count = 0;
            String text = "";
            while (tokenizer.hasMoreTokens()) {
                text = tokenizer.nextToken();
                if (text != null && text.length() > 0) {
                    arr[count] = Integer.parseInt(text);
                }
                count++;
            }
        }
        return arr;
    }

    /**
     * Only a string that contains a comma is parsed. Something like "5" leaves all zeros, which
     * means the first level and first lesson. A parse error also falls back to zero for level and
     * lesson. The label is rewritten afterwards.
     */
    private void getCurrentReadingIndex() {
        int[] readingIndex = { 0, 0, 0, 0 };
        try {
            if (studentData != null && studentData.readingIndex != null) {
                if (studentData.readingIndex.contains(",") && studentData.readingIndex.split(",").length > 0) {
                    readingIndex = getLevelInfo(studentData.readingIndex);
                }
            }
        } catch (Exception er) {
            er.printStackTrace();
            readingIndex[0] = 0;
            readingIndex[1] = 0;
        }
        getLevelIndex(readingIndex[0]);
        getLessonIndex(readingIndex[0], readingIndex[1]);
        setLevelString();
    }

    /**
     * An id below 1, or one not found in levelList, leaves the index at 0.
     */
    private void getLevelIndex(int levelId) {
        currentLevelIndex = 0;
        if (levelList != null && levelList.size() > 0) {
            if (levelId < 1) {
            } else {
                for (int index = 0; index < levelList.size(); index++) {
                    if (levelList.get(index).levelId == levelId) {
                        currentLevelIndex = index;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Must run after getLevelIndex. When lessonId is below 1, it uses the current level's lesson
     * count. Otherwise it searches the given level's lessons, and totalLessonCount is updated only
     * on a match, so an unknown lesson keeps index 0 and the previous count.
     */
    private void getLessonIndex(int levelId, int lessonId) {
        currentLessonIndex = 0;
        if (lessonArray != null && lessonArray.size() > 0) {
            if (lessonId < 1) {
                totalLessonCount = lessonArray.get(levelList.get(currentLevelIndex).levelId).size();
            } else {
                List<LessonsData> lessonList = lessonArray.get(levelId);
                for (int index = 0; index < lessonList.size(); index++) {
                    if (lessonList.get(index).lessonId == lessonId) {
                        currentLessonIndex = index;
                        totalLessonCount = lessonList.size();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Method to get list of levels
     */
    private void getLevelTask() {
        // The login record is loaded first, because getLevelsDetails reads it to build the
        // request.
        userCredentials = LoginAccess.getLoginData();
        new WebserviceTask(getActivity(), this, getLevelsDetails(), TASK_ID_GET_LEVEL).execute();
    }

    /**
     * Builds a GET request carrying the URL-encoded user name and password, the device's
     * ANDROID_ID, Devicetype=1 and Method=GetLevels. With no stored login, the query string is
     * left empty.
     */
    private String getLevelsDetails() {
        String queryString = "";
        String androidId = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (userCredentials != null) {
            queryString = "UserName=" + getEncodedString(userCredentials.userName) + "&Password="
                    + getEncodedString(userCredentials.password) + "&Device=" + androidId
                    + "&Devicetype=1&Method=GetLevels";
        }
        return "http://www.tiles-service.example/Service/UserAuthentication.php?" + queryString;
    }

    /**
     * Method to get the URL encoded string
     * 
     * @param value original string
     * @return URL encoded string
     */
    protected String getEncodedString(String value) {
        try {
            // Spaces become '+' and reserved characters become %XX escapes. UTF-8 is a charset
            // every Java platform must support, so the catch keeps the original text only if
            // encoding somehow fails.
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void onTaskCompleted(JSONObject jObject, int taskId) {
        // Expects a "GetLevelsResult" array of objects with LevelName, LevelId and Status. The
        // application-wide list is replaced only when at least one entry was parsed. A missing key
        // or a malformed entry throws JSONException, which discards the whole result and keeps the
        // previous value.
        if (taskId == TASK_ID_GET_LEVEL) {
            try {
                JSONArray levelDetails;
                String levelName;
                int levelID;
                String status;
                ArrayList<LevelInfo> levelInfoList = new ArrayList<LevelInfo>();
                LevelInfo info;
                levelDetails = jObject.getJSONArray("GetLevelsResult");
                if (levelDetails.length() > 0) {
                    for (int i = 0; i < levelDetails.length(); i++) {
                        JSONObject c = levelDetails.getJSONObject(i);
                        levelName = c.getString("LevelName");
                        levelID = c.getInt("LevelId");
                        status = c.getString("Status");
                        info = new LevelInfo();
                        info.levelId = levelID;
                        info.levelName = levelName;
                        info.status = status;
                        levelInfoList.add(info);
                    }
                    if (levelInfoList.size() > 0) {
                        ((BartonApp) getActivity().getApplicationContext()).levelsInfoLis = levelInfoList;
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Row 0 is the note editor header, so a row's note index is position - 1. Tapping the header
     * gives -1, the list lookup throws, and the catch logs it.
     */
    private AdapterView.OnItemClickListener noteItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                selectedNotePosition = position - 1;
                etNote.setText(studentNoteList.get(position - 1).note);

                // Scrolls back to the header so the editor that now holds the tapped note is in
                // view, then puts the cursor at the end and asks for the keyboard.
                lstNotes.smoothScrollToPosition(0);
                Log.d("StudentInfoFragment", "scroll y set to 0");
                etNote.requestFocus();
                etNote.setSelection(etNote.getText().length());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etNote, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e) {
                Log.e("StudentInfoFragment", "StudentNotes:Exception in setting note value in edit text" + e.getMessage());
            }
        }
    };

    @Override
    public String displayMessage(int requestTaskId) {
        return null;
    }

    @Override
    public void onTaskError(int taskId, String message) {

    }

}
