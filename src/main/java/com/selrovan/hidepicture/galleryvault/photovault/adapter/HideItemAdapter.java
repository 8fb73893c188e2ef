/*
 * Binds FolderModel items into rows that show either an audio player, when the path contains
 * "Audio", or a thumbnail or document icon chosen from the path and name. Selection mode is driven
 * by static fields of HideItemActivity. When itemSelected is true, taps and long presses toggle an
 * item's isSelected flag, adjust HideItemActivity.count and retitle the toolbar. Otherwise a tap
 * on a non-audio row goes to the OnClickListener, and the play button starts audio. One audio
 * position at a time is marked in audioPlayPos, and binding that position loads or resumes its
 * track through the single MediaPlayerHolder. The item list is a static field, so clearSelection
 * and every instance work on whichever list a constructor or newList set last.
 */
package com.selrovan.hidepicture.galleryvault.photovault.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.activity.HideItemActivity;
import com.selrovan.hidepicture.galleryvault.photovault.mediaPlayer.MediaPlayerHolder;
import com.selrovan.hidepicture.galleryvault.photovault.mediaPlayer.PlaybackListener;
import com.selrovan.hidepicture.galleryvault.photovault.mediaPlayer.PlayerInterface;
import com.selrovan.hidepicture.galleryvault.photovault.model.FolderModel;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.io.FileInputStream;
import java.util.ArrayList;

public class HideItemAdapter extends RecyclerView.Adapter<HideItemAdapter.ViewHolder> {
    /**
     * Static, so the constructor and newList replace it for every instance, and the static
     * clearSelection can reach it without an instance.
     */
    private static ArrayList<FolderModel> list;
    private Activity activity;
    private OnClickListener onClickListener;

    /**
     * A new retriever is made for each audio bind and released in the finally block of that bind.
     */
    MediaMetadataRetriever mmr;
    /**
     * Both fields are reused across binds: durationStr holds the raw millisecond text from the
     * metadata, and audioLength holds its formatted form.
     */
    String durationStr = "";
    String audioLength = "";
    /**
     * -1 means no row is marked to play; otherwise it holds the adapter position whose bind starts
     * playback.
     */
    int audioPlayPos = -1;
    /**
     * Set while the user drags the seek bar; its value at bind time is copied into each new
     * PlaybackListener.
     */
    private boolean mUserIsSeeking = false;
    /**
     * One holder, made in the constructor, is shared by all audio rows.
     */
    MediaPlayerHolder mMediaPlayerHolder;
    // The playing row's listener, told by the seek bar when a drag starts and ends.
    PlaybackListener mPlaybackListener;
    /**
     * Static, and null until the marked position first binds; the play button releases it before
     * another position is marked.
     */
    public static PlayerInterface mPlayerInterface;

    public HideItemAdapter(Activity activity, ArrayList<FolderModel> list, OnClickListener onClickListener) {
        this.activity = activity;
        HideItemAdapter.list = list;
        this.onClickListener = onClickListener;
        this.mMediaPlayerHolder = new MediaPlayerHolder(activity);
        Log.d("ContentValues", "initializePlaybackController: created MediaPlayerHolder");
    }

    /**
     * Only swaps the static list and does not notify, so the rows redraw only on a later notify
     * call.
     */
    public void newList(ArrayList<FolderModel> list) {
        HideItemAdapter.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_ parameters on the root of item_hide are not applied to the
        // inflated view.
        return new ViewHolder(inflater.inflate(R.layout.item_hide, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Holders are recycled, so every bind sets the overlay to VISIBLE or GONE explicitly:
        // audioSelect for audio rows, imgSelected for all others.
        if (list.get(position).isSelected()) {
            if (list.get(position).getPath().contains("Audio")) {
                holder.audioSelect.setVisibility(View.VISIBLE);
            } else {
                holder.imgSelected.setVisibility(View.VISIBLE);
            }
        } else {
            if (list.get(position).getPath().contains("Audio")) {
                holder.audioSelect.setVisibility(View.GONE);
            } else {
                holder.imgSelected.setVisibility(View.GONE);
            }
        }

        // The row type depends on a case-sensitive "Audio" substring anywhere in the path, not on
        // the file extension.
        if (list.get(position).getPath().contains("Audio")) {

            holder.audioView.setVisibility(View.VISIBLE);
            holder.mediaView.setVisibility(View.GONE);
            holder.audioName.setText(list.get(position).getName());

            mmr = new MediaMetadataRetriever();

            // The duration comes back as milliseconds in text, for example "125000", which is
            // parsed to 125000.0 before formatting; if there is no duration, the length text is
            // left unchanged.
            try {
                inputStream = new FileInputStream(list.get(position).getPath());
                mmr.setDataSource(inputStream.getFD());
                durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (durationStr != null) {
                    audioLength = Constant.formatMilliSecond(Double.parseDouble(durationStr));
                    holder.audioLength.setText(audioLength);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Only the duration is needed, so the retriever and the stream are let go here.
                try {
                    mmr.release();
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Drops the listener left by an earlier bind of this recycled seek bar;
            // initializeSeekbar adds a new one only for the playing row.
            holder.audioSeekbar.setOnSeekBarChangeListener(null);
            // Outside selection mode, a tap releases any current player, marks this position and
            // rebinds all rows, so the playback block below starts the track. In selection mode it
            // toggles selection, like a row tap.
            holder.btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!HideItemActivity.itemSelected) {
                        if (mPlayerInterface != null) {
                            mPlayerInterface.release();
                        }
                        // Uses the position captured when this row was bound, not the holder's
                        // position at click time.
                        audioPlayPos = position;
                        notifyDataSetChanged();
                    } else {
                        if (list.get(position).isSelected()) {
                            HideItemActivity.count--;
                            list.get(position).setSelected(false);
                            holder.audioSelect.setVisibility(View.GONE);
                        } else {
                            HideItemActivity.count++;
                            list.get(position).setSelected(true);
                            holder.audioSelect.setVisibility(View.VISIBLE);
                        }
                        HideItemActivity.toolbar.setTitle(HideItemActivity.count + " " + activity.getResources().getString(R.string.selected));
                        notifyDataSetChanged();
                    }

                }
            });

            // Outside selection mode, clears the mark and pauses; the rebind that follows shows
            // the play button again and disables the seek bar.
            holder.btnPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!HideItemActivity.itemSelected) {
                        audioPlayPos = -1;
                        mPlayerInterface.pause();
                        notifyDataSetChanged();
                    } else {
                        if (list.get(position).isSelected()) {
                            HideItemActivity.count--;
                            list.get(position).setSelected(false);
                            holder.audioSelect.setVisibility(View.GONE);
                        } else {
                            HideItemActivity.count++;
                            list.get(position).setSelected(true);
                            holder.audioSelect.setVisibility(View.VISIBLE);
                        }
                        HideItemActivity.toolbar.setTitle(HideItemActivity.count + " " + activity.getResources().getString(R.string.selected));
                        notifyDataSetChanged();
                    }
                }
            });

            // Playback is started from binding. A bind of this position while its track plays,
            // such as one caused by notifyDataSetChanged(), goes on with it and only reports the
            // duration to the new listener.
            if (audioPlayPos == position) {
                holder.btnPause.setVisibility(View.VISIBLE);
                holder.btnPlay.setVisibility(View.GONE);
                // Drag handling is attached only when selection mode is off.
                initializeSeekbar(holder.audioSeekbar);

                // mUserIsSeeking is a boolean passed by value, so the seek bar listener also sets
                // the listener's own copy when a drag starts and ends.
                mMediaPlayerHolder.setPlaybackInfoListener(mPlaybackListener = new PlaybackListener(holder.audioSeekbar, mUserIsSeeking, holder.btnPlay, holder.btnPause));
                // The interface field is assigned here, which is why the play and pause buttons
                // can reach the holder afterwards.
                mPlayerInterface = mMediaPlayerHolder;
                if (mPlayerInterface.isPlaying()) {
                    mPlayerInterface.initializeProgressCallback();
                } else {
                    // Reached on the first bind after a play tap, because that tap released the
                    // previous player, so the path is loaded fresh.
                    mPlayerInterface.loadMedia(list.get(audioPlayPos).getPath());
                }
                // Called on both branches: it either starts the newly loaded track or resumes the
                // one already playing.
                mPlayerInterface.play();
            } else {
                // Every unmarked audio row shows play, so tapping any of them moves playback
                // there.
                holder.btnPause.setVisibility(View.GONE);
                holder.btnPlay.setVisibility(View.VISIBLE);
            }


        } else {
            holder.audioView.setVisibility(View.GONE);
            holder.mediaView.setVisibility(View.VISIBLE);
        }

        // The seek bar is enabled only when the play button is hidden, which in the audio block is
        // the marked row.
        if (holder.btnPlay.getVisibility() == View.VISIBLE) {
            holder.audioSeekbar.setEnabled(false);
        } else {
            holder.audioSeekbar.setEnabled(true);
        }

        // Checked in order: ".mp4" anywhere in the path gives a video thumbnail with a play
        // overlay, then the name ending picks a document icon, and anything else is loaded by
        // Glide from the path as an image.
        if (list.get(position).getPath().contains(".mp4")) {
            holder.videoPlay.setVisibility(View.VISIBLE);

            Glide.with(activity).load(list.get(position).getPath()).into(holder.image);
            holder.docView.setVisibility(View.GONE);
        } else if (list.get(position).getName().endsWith(".pdf")) {
            Glide.with(activity).load(R.drawable.pdf_icon).into(holder.docImage);
            holder.docView.setVisibility(View.VISIBLE);
            holder.fileName.setText(list.get(position).getName());
        } else if (list.get(position).getName().endsWith(".docx") || list.get(position).getName().endsWith(".doc")) {
            Glide.with(activity).load(R.drawable.wordpress_icon).into(holder.docImage);
            holder.docView.setVisibility(View.VISIBLE);
            holder.fileName.setText(list.get(position).getName());
        } else if (list.get(position).getName().endsWith(".xlsx") || list.get(position).getName().endsWith(".xml") || list.get(position).getName().endsWith(".xls")) {
            Glide.with(activity).load(R.drawable.xml_icon).into(holder.docImage);
            holder.docView.setVisibility(View.VISIBLE);
            holder.fileName.setText(list.get(position).getName());
        } else if (list.get(position).getName().endsWith(".txt")) {
            Glide.with(activity).load(R.drawable.text_icon).into(holder.docImage);
            holder.docView.setVisibility(View.VISIBLE);
            holder.fileName.setText(list.get(position).getName());
        } else if (list.get(position).getName().endsWith(".ppt") || list.get(position).getName().endsWith(".pptx")) {
            Glide.with(activity).load(R.drawable.ppt_icon).into(holder.docImage);
            holder.docView.setVisibility(View.VISIBLE);
            holder.fileName.setText(list.get(position).getName());
        } else {
            holder.videoPlay.setVisibility(View.GONE);
            Glide.with(activity).load(list.get(position).getPath()).into(holder.image);
            holder.docView.setVisibility(View.GONE);
        }

        // In selection mode a tap toggles the item. Otherwise only non-audio rows report
        // OnClick(1, position); audio rows play only through their buttons.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HideItemActivity.itemSelected) {
                    if (list.get(position).isSelected()) {
                        HideItemActivity.count--;
                        list.get(position).setSelected(false);

                        if (list.get(position).getPath().contains("Audio")) {
                            holder.audioSelect.setVisibility(View.GONE);
                        } else {
                            holder.imgSelected.setVisibility(View.GONE);
                        }
                    } else {
                        HideItemActivity.count++;
                        list.get(position).setSelected(true);
                        if (list.get(position).getPath().contains("Audio")) {
                            holder.audioSelect.setVisibility(View.VISIBLE);
                        } else {
                            holder.imgSelected.setVisibility(View.VISIBLE);
                        }
                    }
                    HideItemActivity.toolbar.setTitle(HideItemActivity.count + " " + activity.getResources().getString(R.string.selected));
                    // Rebinds every row so overlays and the play buttons' selection behaviour
                    // match the new state.
                    notifyDataSetChanged();
                } else {
                    if (!list.get(position).getPath().contains("Audio")) {
                        onClickListener.OnClick(1, position);
                    }
                }
            }
        });

        // Turns on selection mode, then toggles this item. For example, with count at 0,
        // long-pressing an unselected item makes count 1 and the title "1 " followed by the
        // selected string. Returning true consumes the press, so the click listener does not also
        // fire.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                HideItemActivity.allSelected = false;
                HideItemActivity.editLayout.setVisibility(View.VISIBLE);
                HideItemActivity.itemSelected = true;
                if (list.get(position).isSelected()) {
                    HideItemActivity.count--;
                    list.get(position).setSelected(false);
                    if (list.get(position).getPath().contains("Audio")) {
                        holder.audioSelect.setVisibility(View.GONE);
                    } else {
                        holder.imgSelected.setVisibility(View.GONE);
                    }
                } else {
                    HideItemActivity.count++;
                    list.get(position).setSelected(true);
                    if (list.get(position).getPath().contains("Audio")) {
                        holder.audioSelect.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgSelected.setVisibility(View.VISIBLE);
                    }
                }
                HideItemActivity.toolbar.setTitle(HideItemActivity.count + " " + activity.getResources().getString(R.string.selected));
                notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Clears only the flags: HideItemActivity.count and the visible overlays change only if the
     * caller updates them and notifies.
     */
    public static void clearSelection() {
        for (FolderModel folderModel : list) {
            folderModel.isSelected = false;
        }
    }

    /**
     * Returns a new list in list order, empty when nothing is selected, holding the same
     * FolderModel objects as the adapter's list.
     */
    public ArrayList<FolderModel> getSelectedList() {
        ArrayList<FolderModel> selectedLists = new ArrayList<>();
        for (int i = 0; i <= list.size() - 1; i++) {
            if (list.get(i).isSelected()) {
                selectedLists.add(list.get(i));
            }
        }
        return selectedLists;
    }

    /**
     * Every row inflates both the audio and the media views, and onBindViewHolder shows one of
     * them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout imgSelected, audioSelect, mediaView, docView, audioView;
        ImageView image, videoPlay, docImage, btnPlay, btnPause;
        TextView fileName, audioName, audioLength;
        SeekBar audioSeekbar;

        ViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image);
            imgSelected = view.findViewById(R.id.img_selected);
            videoPlay = view.findViewById(R.id.video_play);
            fileName = view.findViewById(R.id.file_name);
            docView = view.findViewById(R.id.doc_view);
            docImage = view.findViewById(R.id.doc_image);
            mediaView = view.findViewById(R.id.media_view);

            audioView = view.findViewById(R.id.audio_view);
            audioName = view.findViewById(R.id.audio_name);
            audioLength = view.findViewById(R.id.audio_length);
            btnPlay = view.findViewById(R.id.btn_play);
            btnPause = view.findViewById(R.id.btn_pause);
            audioSeekbar = view.findViewById(R.id.audio_seekbar);
            audioSelect = view.findViewById(R.id.audio_select);

        }
    }

    /**
     * The adapter only ever passes 1 as the type argument, meaning a tap on a non-audio item.
     */
    public interface OnClickListener {
        void OnClick(int type, int position);
    }

    /**
     * Opened for each audio bind to feed the retriever's file descriptor, and closed in that
     * bind's finally block.
     */
    FileInputStream inputStream = null;

    /**
     * Does nothing in selection mode. Otherwise the listener remembers the last progress the user
     * dragged to and seeks the shared player there when the finger lifts. userSelectedPosition
     * starts at 0, so a touch that is released without moving seeks to 0.
     */
    public void initializeSeekbar(SeekBar audioSeekBar) {
        if (!HideItemActivity.itemSelected) {
            audioSeekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {

                        int userSelectedPosition = 0;

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Progress set by playback updates is ignored; only drags count as a
                            // chosen position.
                            if (fromUser) {
                                userSelectedPosition = progress;
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // The playing row's PlaybackListener keeps its own flag, so both flags
                            // are set.
                            mUserIsSeeking = true;
                            mPlaybackListener.mUserIsSeeking = true;
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            mUserIsSeeking = false;
                            mPlaybackListener.mUserIsSeeking = false;
                            mPlayerInterface.seekTo(userSelectedPosition);
                        }
                    });
        }
    }
}
