/*
 * Shows a small untitled popup, placed from a screen position given by the host activity, that
 * lists each level with its title and a buy button styled by the level's status. Titles and level
 * ids come from the level database through loadLevels, while statuses come from the LevelInfo list
 * passed in, and both are read by the same row position. Tapping a row asks the host activity to
 * load that level and closes the popup. The buy button either starts a status-update web request
 * for a disabled level, whose successful reply marks the row as requested, or hands an enabled
 * level to the host activity's in-app purchase flow.
 */
package com.calrivik.bartontiles.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.common.Alert;
import com.calrivik.bartontiles.data.LevelData;
import com.calrivik.bartontiles.data.LevelInfo;
import com.calrivik.bartontiles.data.LoginData;
import com.calrivik.bartontiles.db.access.LevelAccess;
import com.calrivik.bartontiles.db.access.LoginAccess;
import com.calrivik.bartontiles.task.WebserviceTask;
import com.calrivik.bartontiles.ui.StudentsDetailsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom Dialog used to show levels details in {@link StudentsDetailsActivity}.
 *
 */
@SuppressLint("ValidFragment")
public class LevelsDialog extends DialogFragment implements WebserviceTask.WebserviceTaskListener {

    /**
     * Task id passed to WebserviceTask and checked in onTaskCompleted, so only replies to the
     * level status update request are handled.
     */
    private static final int TASK_ID_UPDATE_LEVEL = 1002;
    /**
     * Level rows read from the database. Position i here must match position i of levelInfoList,
     * because titles and ids come from this list and statuses come from the other.
     */
    private ArrayList<LevelData> levelList = null;
    private View dialogView;
    private StudentsDetailsActivity activity;
    /**
     * This is the same list object the caller passed in, not a copy, so marking an entry as
     * requested in updateDialogUI is also seen by the caller.
     */
    private ArrayList<LevelInfo> levelInfoList = null;
    /**
     * Read in onCreateView before onResume uses it. A value of 2 or more selects the _hdpi size
     * and offset resources.
     */
    private float deviceDensity = 0;
    /**
     * Filled by updateLevelTask just before the request URL is built; it is null until the first
     * buy tap on a disabled level.
     */
    private LoginData userCredentials;
    private LevelsAdapter levelsAdapter = null;
    /**
     * Row whose status update request is pending or has succeeded, and getView draws it with a
     * disabled button. It is reset to -1 when the request fails or the server answers with a false
     * Result.
     */
    private int selectedItemId = -1;
    /**
     * Screen x at index 0 and y at index 1, used to place the dialog's top-left corner.
     */
    private int[] location;

    @SuppressLint("ValidFragment")
    public LevelsDialog(int[] location, StudentsDetailsActivity ctx, ArrayList<LevelInfo> levels) {
        this.location = location;
        levelInfoList = levels;
        activity = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.levels_dialog, container, false);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        deviceDensity = getActivity().getResources().getDisplayMetrics().density;
        Rect rectLoc = new Rect();
        rectLoc.left = location[0];
        rectLoc.top = location[1];

        // The window's y is raised by a full dialog height so the popup sits above the given
        // point. For example, a point at y 900 with a height resource of 400 puts the top at 500.
        int yOffset;
        if (deviceDensity >= 2) {
            yOffset = getResources().getInteger(R.integer.levels_dialog_height_hdpi);
        } else {
            yOffset = getResources().getInteger(R.integer.levels_dialog_height);
        }

        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.x = rectLoc.left;
        wmlp.y = rectLoc.top - yOffset;
        // Filling the list needs dialogView, so this call comes after the inflate.
        loadLevels();
        return dialogView;
    }

    @Override
    public void onResume() {
        super.onResume();
        int height;
        int width;
        if (deviceDensity >= 2) {
            width = getResources().getInteger(R.integer.levels_dialog_width_hdpi);
        } else {
            width = getResources().getInteger(R.integer.levels_dialog_width);
        }
        // Exactly eleven statuses keep the full height and the position set in onCreateView. Any
        // other count uses a shorter height and recomputes the position.
        if (levelInfoList.size() == 11) {
            if (deviceDensity >= 2) {
                height = getResources().getInteger(R.integer.levels_dialog_height_hdpi);
            } else {
                height = getResources().getInteger(R.integer.levels_dialog_height);
            }
        } else {
            if (deviceDensity >= 2) {
                // For density 2 or more, the shorter height is the full _hdpi height less 50,
                // while the y offset below stays the full _hdpi height.
                height = getResources().getInteger(R.integer.levels_dialog_height_hdpi) - 50;
            } else {
                height = getResources().getInteger(R.integer.levels_dialog_height_size_10);
            }

            Rect rectLoc = new Rect();
            rectLoc.left = location[0];
            rectLoc.top = location[1];

            int yOffset;
            if (deviceDensity >= 2) {
                yOffset = getResources().getInteger(R.integer.levels_dialog_height_hdpi);
            } else {
                yOffset = getResources().getInteger(R.integer.levels_dialog_height_size_10);
            }

            WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP | Gravity.LEFT;
            wmlp.x = rectLoc.left;
            wmlp.y = rectLoc.top - yOffset;
        }
        // Applies the width and height chosen above on every resume.
        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * Function to load Levels data.
     */
    private void loadLevels() {
        // Titles and ids are reread from the database on each call. The adapter counts its rows
        // from levelInfoList, so this list must hold at least that many entries.
        levelList = LevelAccess.getAllLevels();
        levelsAdapter = new LevelsAdapter(getActivity(), levelList);
        ((ListView) dialogView.findViewById(R.id.listviewLevels)).setAdapter(levelsAdapter);
        ((ListView) dialogView.findViewById(R.id.listviewLevels)).setOnItemClickListener(clickListener);
    }

    /**
     * Function to hide the progress bar in the dialog UI.
     */
    public void updateUI() {
        // Hides the progress bar with GONE, so its space is given back to the list.
        dialogView.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * Function to generate URL string to call requested levels web service.
     */
    private String getUpdateLevelUrl(int levelID) {
        // The device's ANDROID_ID is sent unencoded as the Device value. userCredentials must
        // already be set, which updateLevelTask does first.
        String uid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // For level id 4, the query ends with
        // &Devicetype=1&Levelid=4&Status=1&Method=LevelStatusUpdate.
        String queryString = "UserName=" + getEncodedString(userCredentials.userName) + "&Password=" + getEncodedString(userCredentials.password) + "&Device=" + uid + "&Devicetype=1&Levelid=" + levelID + "&Status=1" + "&Method=LevelStatusUpdate";
        return "http://www.tiles-service.example/Service/UserAuthentication.php?" + queryString;
    }

    /**
     * Function to convert string to url-encoded (UTF-8) string.
     * @return encodedUrl
     */
    protected String getEncodedString(String url) {
        // If UTF-8 encoding throws, the input is returned unchanged. Otherwise, for example, "a
        // b&c" becomes "a+b%26c".
        String encodedUrl = url;
        try {
            encodedUrl = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedUrl;
    }

    /**
     * Function to handle the server response JSONObject.
     */
    @Override
    public void onTaskCompleted(JSONObject jsonObject, int taskId) {
        if (taskId == TASK_ID_UPDATE_LEVEL) {
            try {
                // Each key replaces jsonObject with its nested object, so a one-key reply such as
                // {"x":{"Result":true}} is unwrapped to {"Result":true}. A value that is not an
                // object leaves null.
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    jsonObject = jsonObject.optJSONObject(key);
                }
                if (jsonObject != null) {
                    // getBoolean and getString throw JSONException when a key is missing or has
                    // the wrong type, and the catch below shows that message in an alert.
                    if (jsonObject.getBoolean("Result")) {
                        updateDialogUI();
                    } else {
                        // Clearing the pending row lets getView draw it from its status again the
                        // next time the list draws it.
                        selectedItemId = -1;
                        String errorMessage = jsonObject.getString("message");
                        // An empty message shows no alert.
                        if (errorMessage.length() > 0) {
                            showAlert(errorMessage);
                        }
                    }
                }

            } catch (JSONException ex) {
                showAlert(ex.getMessage());
            }
        }
    }

    @Override
    public void onTaskError(int taskId, String error) {
        // A failed request only clears the pending row; no alert is shown here.
        selectedItemId = -1;
    }

    @Override
    public String displayMessage(int taskId) {
        return null;
    }

    /**
     * Function to start the level status update task.
     */
    private void updateLevelTask(int levelId) {
        // Credentials are read fresh for each request, before getUpdateLevelUrl uses them.
        userCredentials = LoginAccess.getLoginData();
        WebserviceTask task = new WebserviceTask(activity, this, getUpdateLevelUrl(levelId), TASK_ID_UPDATE_LEVEL);
        task.execute();
    }

    private void updateDialogUI() throws JSONException {
        // selectedItemId must still hold the tapped row at this point. The status change makes
        // getView draw that row with the disabled buy button.
        levelInfoList.get(selectedItemId).status = "Requested";
        levelsAdapter.notifyDataSetChanged();
    }

    /**
     * Function to show alert dialog box.
     */
    private void showAlert(String msg) {
        final Alert alert = new Alert(msg);
        alert.setPositiveButton("OK", listener);
        // The alert is shown through runOnUiThread, so this works from whichever thread calls it.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                alert.show(activity);
            }
        });
    }

    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Loading uses the database level id at that position, not the position itself.
            activity.loadLevel(levelList.get(position).levelId);
            dismiss();
        }
    };

    private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The OK button only closes the alert.
            dialog.dismiss();
        }
    };

    /**
     * Custom listener class to handle Buy button click
     */
    private class BuyButtonClick implements View.OnClickListener {

        /**
         * Row position this button was bound to, and the level status captured when the row was
         * drawn.
         */
        int position = -1;
        String levelStatus = "";
        String productId = "";

        public BuyButtonClick(int position, String status) {
            this.position = position;
            levelStatus = status;
        }

        @Override
        public void onClick(View v) {
            // Positions 0 to 9 map to the product ids level01 to level10. Any other position, such
            // as 10, gets an empty id.
            switch (position) {
                case 0:
                    productId = "bartontilesapp.level01";
                    break;
                case 1:
                    productId = "bartontilesapp.level02";
                    break;
                case 2:
                    productId = "bartontilesapp.level03";
                    break;
                case 3:
                    productId = "bartontilesapp.level04";
                    break;
                case 4:
                    productId = "bartontilesapp.level05";
                    break;
                case 5:
                    productId = "bartontilesapp.level06";
                    break;
                case 6:
                    productId = "bartontilesapp.level07";
                    break;
                case 7:
                    productId = "bartontilesapp.level08";
                    break;
                case 8:
                    productId = "bartontilesapp.level09";
                    break;
                case 9:
                    productId = "bartontilesapp.level10";
                    break;
                default:
                    productId = "";
                    break;
            }

            // A disabled level sends a status update request. An enabled level hands its product
            // id and level id to the host's in-app purchase flow. Any other status does nothing.
            if (levelStatus.equals("Disabled")) {
                selectedItemId = position;
                // selectedItemId is set before the request starts so the reply handlers know which
                // row to update or reset.
                updateLevelTask(levelList.get(position).levelId);

            } else if (levelStatus.equals("Enabled")) {
                activity.setProductId(productId);
                activity.startInAppPurchase(levelList.get(position).levelId);
            }
        }
    }

    /**
     * Custom adapter class to show levels information.
     */
    private class LevelsAdapter extends BaseAdapter {
        private List<LevelData> levelsList;

        public LevelsAdapter(Context context, List<LevelData> levelslist) {
            levelsList = levelslist;
        }

        @Override
        public int getCount() {
            // Row count and items come from levelInfoList, not from the levelsList kept by the
            // constructor.
            return levelInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return levelInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // indexOf returns the first equal entry, so when entries are distinct the id equals
            // the position.
            return levelInfoList.indexOf(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);
            // Rows are recycled. A new row is inflated only when none is handed back, and its
            // views are cached in a ViewHolder stored as the row's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.levels_item_row, null);
                holder = new ViewHolder();
                holder.txtLevel = (TextView) convertView.findViewById(R.id.txtLevel);
                holder.btnBuy = (ImageButton) convertView.findViewById(R.id.btnBuy);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Displayed level numbers start at 1, so position 0 reads "Level 1".
            holder.txtLevel.setText("Level " + (position + 1) + ": " + levelsList.get(position).title);
            holder.txtLevel.setVisibility(View.VISIBLE);
            // Each known status sets visibility, enabled state and background again because a
            // recycled row keeps what the last row set. Disabled shows the purchase selector,
            // requested shows a disabled button, enabled shows the buy selector, and purchased
            // hides the button.
            if (levelInfoList.get(position).status.equals("Disabled")) {
                holder.txtLevel.setTypeface(holder.txtLevel.getTypeface(), Typeface.ITALIC);
                holder.btnBuy.setEnabled(true);
                holder.btnBuy.setBackgroundResource(R.drawable.selector_purchase_btn);
                holder.btnBuy.setVisibility(View.VISIBLE);

            } else if (levelInfoList.get(position).status.equals("Requested")) {
                holder.txtLevel.setTypeface(holder.txtLevel.getTypeface(), Typeface.ITALIC);
                holder.btnBuy.setEnabled(false);
                holder.btnBuy.setBackgroundResource(R.drawable.buy_btn_disabled);
                holder.btnBuy.setVisibility(View.VISIBLE);

            } else if (levelInfoList.get(position).status.equals("Enabled")) {
                holder.txtLevel.setTypeface(holder.txtLevel.getTypeface(), Typeface.ITALIC);
                holder.btnBuy.setEnabled(true);
                holder.btnBuy.setBackgroundResource(R.drawable.selector_buy_btn);
                holder.btnBuy.setVisibility(View.VISIBLE);

            } else if (levelInfoList.get(position).status.equals("Purchased") || levelInfoList.get(position).status.equals("Purchased Manually")) {
                holder.txtLevel.setTypeface(holder.txtLevel.getTypeface(), Typeface.BOLD);
                holder.btnBuy.setVisibility(View.INVISIBLE);
            }

            // A pending request overrides the status styling, so the tapped row shows a disabled
            // button before the reply arrives.
            if (selectedItemId == position) {
                holder.txtLevel.setTypeface(holder.txtLevel.getTypeface(), Typeface.ITALIC);
                holder.btnBuy.setEnabled(false);
                holder.btnBuy.setBackgroundResource(R.drawable.buy_btn_disabled);
                holder.btnBuy.setVisibility(View.VISIBLE);
            }

            // The level with database id 11 is handled separately. While enabled, its title and
            // button are both hidden; when purchased, it shows in bold with no button.
            if (levelsList.get(position).levelId == 11
                    && levelInfoList.get(position).status.equals("Enabled")) {
                holder.txtLevel.setTypeface(holder.txtLevel.getTypeface(), Typeface.ITALIC);
                holder.btnBuy.setVisibility(View.INVISIBLE);
                holder.btnBuy.setTag(levelInfoList.get(position).status);
                holder.txtLevel.setVisibility(View.GONE);

            } else if (levelsList.get(position).levelId == 11
                    && levelInfoList.get(position).status.equals("Purchased")) {
                holder.txtLevel.setTypeface(holder.txtLevel.getTypeface(), Typeface.BOLD);
                holder.btnBuy.setVisibility(View.INVISIBLE);
                holder.btnBuy.setTag(levelInfoList.get(position).status);
                holder.txtLevel.setVisibility(View.VISIBLE);
            }
            // A new listener is bound on every draw, so the button always acts on the status
            // currently shown.
            holder.btnBuy.setOnClickListener(new BuyButtonClick(position, levelInfoList.get(position).status));
            return convertView;
        }

        private class ViewHolder {
            TextView txtLevel;
            ImageButton btnBuy;
        }
    }

}
