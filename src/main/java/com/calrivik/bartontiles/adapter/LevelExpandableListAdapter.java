/*
 * Adapts level groups and their lesson children to a PinnedHeaderExpListView, greying lessons of
 * locked levels and marking one selected lesson with a check image. Children are found by looking
 * up each group's levelId in the SparseArray, so groups and lesson lists are linked by id rather
 * than by position. Lock state comes from the application's levelsInfoLis, both for the
 * constructor's last-entry status and for each level check. Touch listeners on rows set the shared
 * isHeaderOnlyClicked flag before the click listener reads it, so taps that land under the pinned
 * header do not reach onLessonClick. The adapter is also the scroll listener, asking the list to
 * reposition its pinned header.
 */
package com.calrivik.bartontiles.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.customview.PinnedHeaderExpListView;
import com.calrivik.bartontiles.data.LessonsData;
import com.calrivik.bartontiles.data.LevelData;
import com.calrivik.bartontiles.data.LevelInfo;

import java.util.ArrayList;
import java.util.List;

public class LevelExpandableListAdapter extends BaseExpandableListAdapter
        implements AbsListView.OnScrollListener {

    private Context context;
    /**
     * Keyed by levelId, not by group position; getChild, getChildId and getChildrenCount all need
     * an entry here for every group's levelId.
     */
    private SparseArray<List<LessonsData>> expandableListChildData = new SparseArray<>();
    private List<LevelData> expandableListGroupData = new ArrayList<>();
    private LayoutInflater inflater;
    private PinnedHeaderExpListView listView;
    /**
     * -1 means no lesson is marked; this pairs with selectedChildPosition to pick the one child
     * row that shows the check image.
     */
    private int selectedGroupPosition = -1;
    private int selectedChildPosition = -1;
    /**
     * Written by the touch listeners on ACTION_MOVE and ACTION_UP and read by the child click
     * listener, which runs after ACTION_UP, so the flag describes the gesture that just ended.
     */
    protected boolean isHeaderOnlyClicked;
    /**
     * Holds the status of the last entry in levelsInfoLis; getGroupCount uses it to decide whether
     * the final group is shown.
     */
    private String levelStatus = "";
    private LessonClickListener lessonClickListener;

    public LevelExpandableListAdapter(final Context context, PinnedHeaderExpListView listView, List<LevelData> expandableListGroupData,
                                      SparseArray<List<LessonsData>> expandableListChildData, int groupPosition, int childPosition, LessonClickListener listener) {
        super();
        this.context = context;
        lessonClickListener = listener;
        this.expandableListChildData = expandableListChildData;
        this.expandableListGroupData = expandableListGroupData;
        this.listView = listView;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedChildPosition = childPosition;
        selectedGroupPosition = groupPosition;
        // Needs levelsInfoLis to be non-empty: with an empty list, size() - 1 is -1 and get
        // throws.
        levelStatus = ((BartonApp)context.getApplicationContext()).levelsInfoLis.get(((BartonApp)context.getApplicationContext()).levelsInfoLis.size() - 1).status;
    }

    class ViewHolderGroup {
        TextView tvGroupHeader;
    }

    class ViewHolderChild {
        TextView tvChildHeader;
        ImageView ivChecked;
    }

    @Override
    public LessonsData getChild(int groupPosition, int childPosition) {
        // Goes from group position to LevelData.levelId to lesson list, so a levelId missing from
        // the SparseArray yields null and the following get fails.
        return expandableListChildData.get(expandableListGroupData.get(groupPosition).levelId).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return expandableListChildData.get(expandableListGroupData.get(groupPosition).levelId).get(childPosition).lessonId;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        ViewHolderChild holderChild;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_level_expandable_list_child, null);

            holderChild = new ViewHolderChild();
            holderChild.tvChildHeader = (TextView) convertView.findViewById(R.id.tvChild);
            holderChild.ivChecked = (ImageView)convertView.findViewById(R.id.ivSelected);
            convertView.setTag(holderChild);
        } else {
            holderChild = (ViewHolderChild) convertView.getTag();
        }
        holderChild.tvChildHeader.setText("Lesson " + getChild(groupPosition, childPosition).lessonIndex + " : " +  getChild(groupPosition, childPosition).title);
        int levelId = getGroup(groupPosition).levelId;
        // Lessons of locked levels stay listed but grey; the same isLevelEnabled test guards the
        // click below, so colour and clickability agree.
        if(!isLevelEnabled(levelId)){
            holderChild.tvChildHeader.setTextColor(context.getResources().getColor(R.color.gray));
        }else{
            holderChild.tvChildHeader.setTextColor(context.getResources().getColor(R.color.black));
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                checkClickPosition(groupPosition, childPosition, parent, v);

            }
        });
        // Converts the tap's y into list coordinates by adding the row's top; a sum below the
        // pinned header height means the tap fell under the header. Example: row top -30 and tap y
        // 50 give 20, which is under a 60-pixel header, so the flag is set and the click is
        // ignored.
        convertView.findViewById(R.id.llChild).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isHeaderOnlyClicked = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isHeaderOnlyClicked = false;
                        float clickPosition = event.getY();
                        int top = v.getTop();
                        clickPosition = clickPosition + top;
                        if(clickPosition < listView.getHeaderViewHeight()){
                            isHeaderOnlyClicked = true;
                        }
                        break;

                    default:
                        break;
                }
                // Returning false lets the gesture continue to the click listener, which is the
                // code that reads the flag.
                return false;
            }
        });
        convertView.findViewById(R.id.llChild).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isHeaderOnlyClicked){
                    return;
                }
                if(lessonClickListener != null){
                    int levelId = getGroup(groupPosition).levelId;
                    if(isLevelEnabled(levelId)){
                        lessonClickListener.onLessonClick(groupPosition, childPosition);
                    }
                }
            }
        });
        // Both branches set visibility because a recycled row may still show the check from
        // another position.
        if (groupPosition == selectedGroupPosition
                && childPosition == selectedChildPosition) {
            convertView.findViewById(R.id.ivSelected).setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.ivSelected).setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Scans every LevelInfo and returns true only if an entry with this levelId has status
     * "Purchased" or "Purchased Manually"; a levelId with no entry counts as locked.
     */
    private boolean isLevelEnabled(int levelId){
        boolean isEnabled = false;
        for(LevelInfo level : ((BartonApp)context.getApplicationContext()).levelsInfoLis){
            if(level.levelId == levelId){
                if(level.status.equals("Purchased") || level.status.equals("Purchased Manually")){
                    isEnabled = true;
                }
            }
        }
        return isEnabled;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return expandableListChildData.get(expandableListGroupData.get(groupPosition).levelId).size();
    }

    @Override
    public LevelData getGroup(int groupPosition) {
        return expandableListGroupData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Unless the last levelsInfoLis entry is exactly "Purchased", the final group is left out
        // of the count; "Purchased Manually" does not qualify here, unlike in isLevelEnabled. E.g.
        // 5 groups with last status "Purchased Manually" show 4.
        return levelStatus.equals("Purchased") ? expandableListGroupData.size() : expandableListGroupData.size() - 1 ;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return expandableListGroupData.get(groupPosition).levelId;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        ViewHolderGroup holderGroup;
        if (convertView == null) {
            holderGroup = new ViewHolderGroup();
            convertView = inflater.inflate(R.layout.layout_level_expandable_list_header, null);
            holderGroup.tvGroupHeader = (TextView) convertView.findViewById(R.id.tvGrpupHeader);
            convertView.setTag(holderGroup);
        } else {
            holderGroup = (ViewHolderGroup) convertView.getTag();
        }
        // Each group is expanded whenever its header is bound, so all lessons are shown and groups
        // cannot stay collapsed.
        listView.expandGroup(groupPosition);
        holderGroup.tvGroupHeader.setText("Level " + getGroup(groupPosition).levelId + " : " + getGroup(groupPosition).title);
        holderGroup.tvGroupHeader.setTextColor(context.getResources().getColor(R.color.black));
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isHeaderOnlyClicked = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (listView != null) {
                            float clickPosition = event.getY();
                            int top = v.getTop();
                            if (top < 0) {
                                clickPosition = clickPosition + top;
                            }
                            if(clickPosition < listView.getHeaderViewHeight()){
                            }
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from levelId and lessonId, which do not change with position.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Fills the pinned header view with the same "Level id : title" text as the group rows, forced
     * to one line with an end ellipsis; the alpha and listView arguments are not read.
     */
    public void configurePinnedHeader(View v, int groupPosition, int alpha, PinnedHeaderExpListView listView) {
        TextView header = (TextView) v.findViewById(R.id.tvGrpupHeader);
        String title = "Level " + getGroup(groupPosition).levelId + " : " + getGroup(groupPosition).title;
        header.setEllipsize(TextUtils.TruncateAt.END);
        header.setSingleLine();
        header.setText(title);
        header.setTextColor(context.getResources().getColor(R.color.black));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Lets the list update its pinned header for the group at the first visible flat position.
        if (view instanceof PinnedHeaderExpListView) {
            ((PinnedHeaderExpListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /**
     * Finds the tapped child's view by packing the group and child pair, converting it to a flat
     * position, and subtracting the first visible position to index into the parent's current
     * children. Returns true, leaving the flag set, only when the row's top is at or above zero
     * and the flag was already set.
     */
    private boolean checkClickPosition(final int groupPosition,
                                       final int childPosition, final ViewGroup parent, final View v) {
        long pos = ExpandableListView.getPackedPositionForChild(groupPosition,
                childPosition);
        int flatPos = listView.getFlatListPosition(pos);
        int first = listView.getFirstVisiblePosition();

        int visiblePosition = flatPos - first;

        View childView = parent.getChildAt(visiblePosition);
        if (childView.getTop() > 0 || !isHeaderOnlyClicked) {
            return false;
        }
        isHeaderOnlyClicked = true;
        return isHeaderOnlyClicked;
    }
    /**
     * Called for taps on lessons of enabled levels, with the group and child positions.
     */
    public interface LessonClickListener{
        void onLessonClick(int groupPosition, int childPosition);
    }

}
