/*
 * Lists notes in rows whose background pieces depend on position, and supports a two-step delete.
 * In delete mode each row shows a delete button that toggles a confirm button, and the confirm
 * button asks through an Alert dialog before removing the note from storage. Toggled rows are
 * remembered by list position in selectedItems, which getView reads so that recycled rows show the
 * right confirm state. After a deletion the DeleteNoteListener is called; the adapter's own list
 * changes only through setData.
 */
package com.calrivik.bartontiles.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.common.Alert;
import com.calrivik.bartontiles.data.NoteData;
import com.calrivik.bartontiles.db.access.NotesAccess;

import java.util.ArrayList;

public class NoteAdapter extends BaseAdapter {
    private ArrayList<NoteData> noteList;
    private LayoutInflater inflater;
    /**
     * Public flag read on every getView; after changing it, the list must redraw before rows show
     * or hide the delete button.
     */
    public boolean isDeleteMode = false;
    private Context context;
    /**
     * List positions, not note ids, whose confirm button is shown; clearSelection empties it.
     */
    private ArrayList<Integer> selectedItems = new ArrayList<>();
    private DeleteNoteListener deleteNoteListener;

    public NoteAdapter(Context context, ArrayList<NoteData> resultNotesList,
                       DeleteNoteListener listener) {
        noteList = resultNotesList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        deleteNoteListener = listener;
    }

    /**
     * Replaces the list by reference and redraws; selectedItems is left unchanged.
     */
    public void setData(ArrayList<NoteData> resultNotesList) {
        noteList = resultNotesList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return noteList.size();
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    @Override
    public NoteData getItem(int position) {
        return noteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return noteList.get(position).noteId;
    }

    private class ViewHolder {
        TextView txtNote;
        TextView txtCreatedDate;
        ImageButton btnDelete;
        ImageButton btnConfirmDelete;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.layout_item_not_list, null);
            holder = new ViewHolder();
            holder.txtNote = (TextView) convertView.findViewById(R.id.txtNote);
            holder.txtCreatedDate = (TextView) convertView.findViewById(R.id.txtCreatedDate);
            holder.btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
            holder.btnConfirmDelete = (ImageButton) convertView.findViewById(R.id.btnConfirmDelete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        View root = convertView.findViewById(R.id.noterawroot);
        // A single note gets the all-round background; otherwise the first, middle and last rows
        // get the top, mid and bottom pieces. With three notes, positions 0, 1 and 2 get top, mid
        // and btm.
        if (noteList.size() == 1) {
            root.setBackgroundResource(R.drawable.comments_bg);
        } else if (position == 0) {
            root.setBackgroundResource(R.drawable.note_bg_top);
        } else if (position < noteList.size() - 1) {
            root.setBackgroundResource(R.drawable.note_bg_mid);
        } else if (position == noteList.size() - 1) {
            root.setBackgroundResource(R.drawable.note_bg_btm);
        }

        holder.txtNote.setText("");
        holder.txtCreatedDate.setText("");
        holder.btnDelete.setVisibility(View.GONE);
        holder.btnConfirmDelete.setVisibility(View.GONE);
        holder.txtNote.setText(noteList.get(position).note);
        holder.txtCreatedDate.setText(noteList.get(position).createdDate);
        final ImageButton ib = holder.btnConfirmDelete;
        // Restored from selectedItems because a recycled row may have shown the confirm button for
        // another position.
        if (selectedItems.contains(position)) {
            ib.setVisibility(View.VISIBLE);
        } else {
            ib.setVisibility(View.GONE);
        }
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItems.contains(position)) {
                    // The Integer cast makes remove drop the matching value rather than the
                    // element at that index.
                    selectedItems.remove((Integer) position);
                    ib.setVisibility(View.GONE);
                } else {
                    selectedItems.add(position);
                    ib.setVisibility(View.VISIBLE);
                }
            }
        });

        // The confirmation dialog is shown with the parent view's context.
        final Context context = parent.getContext();
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                displayMessage(context, context.getString(R.string.app_name), context.getString(R.string.delete_note_confirmation_alert),
                        context.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the note with the noteId at this position from storage,
                                // then notifies the listener; noteList itself is not changed here.
                                NotesAccess.deleteStudentNote(noteList.get(position).noteId);
                                deleteNoteListener.onNoteDeleted();
                                selectedItems.remove((Integer) position);
                                ib.setVisibility(View.GONE);
                            }
                        },
                        context.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

            }
        });
        // Outside delete mode both buttons are hidden, overriding the confirm visibility set above
        // even for selected positions.
        if (isDeleteMode) {
            holder.btnDelete.setVisibility(View.VISIBLE);
        } else {
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnConfirmDelete.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Builds an Alert with the title and message and adds each button only if its label is
     * non-empty; with cancelable off, the dialog closes only through its buttons.
     */
    public void displayMessage(Context context, String title, String mes, String positiveBtn, DialogInterface.OnClickListener positiveBtnClick,
                               String negativeBtn, DialogInterface.OnClickListener negativeBtnClick) {

        Alert alert = new Alert(title, mes);
        alert.setMessage(mes);
        if (positiveBtn.length() > 0) {
            alert.setPositiveButton(positiveBtn, positiveBtnClick);
        }
        if (negativeBtn.length() > 0) {
            alert.setNegativeButton(negativeBtn, negativeBtnClick);
        }
        alert.setCancelable(false).show(context);
    }
    /**
     * Called after a note has been deleted from storage.
     */
    public interface DeleteNoteListener{
        void onNoteDeleted();
    }
}
