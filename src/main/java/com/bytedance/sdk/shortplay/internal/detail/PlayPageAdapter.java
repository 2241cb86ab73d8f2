/*
 * Feeds a RecyclerView of full-screen pages, one per episode plus ad items of view type 2, and
 * tracks which holder is currently playing. reloadData builds the list either as one episode or as
 * slots 1..total, with episode N at position N - 1. updateEpisodeItems and updateBehaviorData
 * later fill those slots and notify the positions they change. onItemShown moves playback from one
 * holder to another. Player controls such as pause, mute, speed and resolution reach only the
 * current holder. Every holder created is kept in viewHolders so that destroy can release them
 * all.
 */
package com.bytedance.sdk.shortplay.internal.detail;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.shortplay.R;
import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.internal.DataApi;
import com.bytedance.sdk.shortplay.internal.EpisodePlayData;
import com.ss.ttvideoengine.Resolution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayPageAdapter extends RecyclerView.Adapter<DrawItemVH> {
    private static final String TAG = "PSSDK.PlayPageAdapter";

    private final PSSDK.DetailPageConfig detailPageConfig;
    private final ShortPlayDetailPageInnerListener detailPageListener;

    /**
     * In multi-episode mode, episode N starts at position N - 1. insertData can only push episodes
     * later, which is why lookups scan forward from index - 1.
     */
    private final List<DrawItemData> dataList = new ArrayList<>();
    /**
     * Holds every holder ever created. Entries are removed only by destroy, so some may be
     * recycled and now sit at another adapter position.
     */
    private final List<DrawItemVH> viewHolders = new ArrayList<>();

    private DrawItemVH currentPlayViewHolder;
    /**
     * Position that should be playing, or -1 for none. currentPlayViewHolder can be null while
     * this position has no bound holder.
     */
    private int currentPlayPosition = -1;

    private boolean mTextVisible = true;

    /** The speed picked last; each episode's page starts at it. */
    private float videoSpeed = 1f;

    public PlayPageAdapter(ShortPlay play, PSSDK.DetailPageConfig config, ShortPlayDetailPageInnerListener listener) {
        detailPageConfig = config;
        detailPageListener = listener;
        reloadData(play);
    }

    public void destroy() {
        for (DrawItemVH vh : viewHolders) {
            vh.destroy();
        }
        viewHolders.clear();
        currentPlayViewHolder = null;
        currentPlayPosition = -1;
    }

    /**
     * Scans forward from position episodeIndex - 1 and returns -1 for a non-positive index or when
     * no episode matches. Example: after an ad is inserted at position 2, episode 4 moves from
     * position 3 to 4; the scan starts at 3, finds episode 3 there, and returns 4.
     */
    public int findPositionByEpisodeIndex(int episodeIndex) {
        if (episodeIndex <= 0) {
            return -1;
        }

        for (int i = episodeIndex - 1; i < dataList.size(); i++) {
            DrawItemData item = dataList.get(i);
            if (item instanceof DrawItemEpisodeData) {
                if (((DrawItemEpisodeData) item).episodePlayData.episodeData.index == episodeIndex) {
                    return i;
                }
            }
        }
        return -1;
    }

    public EpisodePlayData getCurrentEpisode() {
        return currentPlayViewHolder == null ? null : currentPlayViewHolder.getEpisode();
    }

    public EpisodePlayData getItem(int position) {
        if (position < 0 || position >= dataList.size()) {
            return null;
        }
        DrawItemData data = dataList.get(position);
        if (data instanceof DrawItemEpisodeData) {
            return ((DrawItemEpisodeData) data).episodePlayData;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public List<DrawItemData> getItemList() {
        return dataList;
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).getItemType();
    }

    public void insertData(int index, DrawItemData data) {
        dataList.add(index, data);
        notifyItemInserted(index);
    }

    public boolean isTextVisible() {
        return mTextVisible;
    }

    /**
     * Binding the position that should be playing also makes this holder current and shows it.
     * This covers the case where onItemShown ran before any holder was bound at that position.
     */
    @Override
    public void onBindViewHolder(DrawItemVH holder, int position) {
        holder.bind(dataList.get(position), null);
        if (position == currentPlayPosition) {
            holder.onVHShow();
            currentPlayViewHolder = holder;
        }
    }

    @Override
    public void onBindViewHolder(DrawItemVH holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            this.onBindViewHolder(holder, position);
        } else {
            holder.bind(dataList.get(position), payloads.get(0));
        }
    }

    @Override
    public DrawItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        DrawItemVH itemVH;
        // 类型2为广告
        if (viewType == 2) {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayout.setBackgroundColor(Color.BLACK);
            itemVH = new DrawAdVH(frameLayout);
        } else {
            itemVH = new PlayPageVH(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.pssdk_play_detail_item, parent, false),
                    this, detailPageConfig, detailPageListener);
        }
        // Holders are recorded here so that onItemShown can find the holder at a position and
        // destroy can release each one.
        viewHolders.add(itemVH);
        return itemVH;
    }

    /**
     * Does nothing when the position is unchanged. Otherwise it looks for a holder now at that
     * position, stops the previous current holder if it differs, and shows the new one. If no
     * holder is bound there yet, current becomes null and onBindViewHolder starts playback when
     * the holder is bound.
     */
    public void onItemShown(int position) {
        if (currentPlayPosition != position) {
            currentPlayPosition = position;
            DrawItemVH viewHolder = null;
            for (DrawItemVH vh : viewHolders) {
                if (vh.getAdapterPosition() == position) {
                    viewHolder = vh;
                    break;
                }
            }
            if (currentPlayViewHolder != null && currentPlayViewHolder != viewHolder) {
                currentPlayViewHolder.stop();
            }
            boolean notify = viewHolder != null && viewHolder != currentPlayViewHolder;
            currentPlayViewHolder = viewHolder;
            if (notify) {
                viewHolder.onVHShow();
            }
        }
    }

    public void onPause() {
        if (currentPlayViewHolder != null) {
            currentPlayViewHolder.onPause();
        }
    }

    /**
     * Resuming runs the same onVHShow path used when a page first becomes visible.
     */
    public void onResume() {
        if (currentPlayViewHolder != null) {
            currentPlayViewHolder.onVHShow();
        }
    }

    public void pausePlay() {
        if (currentPlayViewHolder != null) {
            currentPlayViewHolder.pausePlay();
        }
    }

    /**
     * In single-item mode the list holds only the episode whose index equals startPlayIndex, or a
     * placeholder with that index when the play lacks it. Otherwise it creates placeholders
     * 1..total and puts each known episode at index - 1, ignoring indexes outside that range.
     * Example: total 3 with episodes for indexes 2 and 5 gives placeholders at positions 0 and 2
     * and episode 2 at position 1. It sends no change notifications.
     */
    public void reloadData(ShortPlay play) {
        dataList.clear();
        if (detailPageConfig.playSingleItem) {
            EpisodeData episodeData = null;
            if (play.episodes != null) {
                for (EpisodeData data : play.episodes) {
                    if (data.index == detailPageConfig.startPlayIndex) {
                        episodeData = data;
                        break;
                    }
                }
                if (episodeData != null) {
                    dataList.add(new DrawItemEpisodeData(play, episodeData));
                }
            }
            if (dataList.isEmpty()) {
                dataList.add(new DrawItemEpisodeData(play, new EpisodeData(detailPageConfig.startPlayIndex)));
            }
        } else {
            for (int i = 1; i <= play.total; i++) {
                dataList.add(new DrawItemEpisodeData(play, new EpisodeData(i)));
            }
            if (play.episodes != null) {
                for (EpisodeData data : play.episodes) {
                    if (data.index > 0 && data.index <= dataList.size()) {
                        DrawItemEpisodeData item = (DrawItemEpisodeData) dataList.get(data.index - 1);
                        item.episodePlayData.episodeData = data;
                    }
                }
            }
        }
    }

    public void setCurrentPlayTimeSeconds(int timeSeconds) {
        if (currentPlayViewHolder != null) {
            currentPlayViewHolder.setCurrentPlayTimeSeconds(timeSeconds);
        }
    }

    public void setMuted(boolean muted) {
        if (currentPlayViewHolder != null) {
            currentPlayViewHolder.setMuted(muted);
        }
    }

    public void setResolution(Resolution resolution) {
        if (currentPlayViewHolder != null) {
            currentPlayViewHolder.setResolution(resolution);
        }
    }

    /**
     * Acts only when the value changes, and only a PlayPageVH current holder is updated directly.
     */
    public void setTextVisible(boolean visible) {
        if (visible != mTextVisible) {
            mTextVisible = visible;
            if (currentPlayViewHolder instanceof PlayPageVH) {
                ((PlayPageVH) currentPlayViewHolder).setTextVisible(visible);
            }
        }
    }

    public float getVideoSpeed() {
        return videoSpeed;
    }

    public void setVideoSpeed(float speed) {
        // The speed is stored even when no holder is current.
        videoSpeed = speed;
        if (currentPlayViewHolder != null) {
            currentPlayViewHolder.setVideoSpeed(speed);
        }
    }

    public void showErrorView() {
        if (currentPlayViewHolder instanceof PlayPageVH) {
            ((PlayPageVH) currentPlayViewHolder).showErrorView();
        }

    }

    public void startPlay() {
        if (currentPlayViewHolder != null) {
            currentPlayViewHolder.startPlay();
        }
    }

    public void stopPlay() {
        if (currentPlayViewHolder != null) {
            currentPlayViewHolder.stop();
        }
    }

    /**
     * Finds behavior data by the vid joined with the episode id. Each matching episode is updated
     * and its position is notified with the BehaviorData as payload, so holders get a partial
     * bind.
     */
    public void updateBehaviorData(HashMap<String, DataApi.BehaviorData> data) {
        for (int i = 0; i < dataList.size(); i++) {
            DrawItemData item = dataList.get(i);
            if (!(item instanceof DrawItemEpisodeData)) {
                continue;
            }
            EpisodePlayData episodePlayData = ((DrawItemEpisodeData) item).episodePlayData;
            if (episodePlayData == null) {
                continue;
            }
            DataApi.BehaviorData behaviorData = data.get(episodePlayData.episodeData.vid + episodePlayData.episodeData.id);
            if (behaviorData == null) {
                continue;
            }
            // 更新行为数据
            episodePlayData.updateBehaviorData(behaviorData);
            notifyItemChanged(i, behaviorData);
        }
    }

    /**
     * Replaces episode play data by episodeData.index, then sends a single range notification from
     * the first updated position to the last updated one. Example: updates for indexes 3 and then
     * 5 give start 2 and end 4, so positions 2 to 4 are notified, including position 3, which did
     * not change.
     */
    public void updateEpisodeItems(List<EpisodePlayData> episodeDataList) {
        if (episodeDataList == null || episodeDataList.isEmpty()) {
            return;
        }
        int start = -1;
        int end = 0;
        for (EpisodePlayData episodePlayData : episodeDataList) {
            int index = episodePlayData.episodeData.index;
            if (detailPageConfig.playSingleItem) {
                // In single-item mode, only an entry for startPlayIndex that matches the item at
                // position 0 is applied, and the loop stops after it.
                if (index != detailPageConfig.startPlayIndex || dataList.isEmpty()) {
                    continue;
                }
                DrawItemData item = dataList.get(0);
                if (!(item instanceof DrawItemEpisodeData)) {
                    continue;
                }
                DrawItemEpisodeData toUpdate = (DrawItemEpisodeData) item;
                if (toUpdate.episodePlayData.episodeData.index != index) {
                    continue;
                }
                toUpdate.episodePlayData = episodePlayData;
                start = end = 0;
                break;
            } else {
                // Indexes outside 1..size are skipped. The scan starts at index - 1 because
                // inserted items can only push the episode later.
                if (index > 0 && index <= dataList.size()) {
                    for (int i = index - 1; i < dataList.size(); i++) {
                        DrawItemData item = dataList.get(i);
                        if (!(item instanceof DrawItemEpisodeData)) {
                            continue;
                        }
                        DrawItemEpisodeData toUpdate = (DrawItemEpisodeData) item;
                        if (toUpdate.episodePlayData.episodeData.index != index) {
                            continue;
                        }
                        toUpdate.episodePlayData = episodePlayData;
                        if (start == -1) {
                            start = i;
                        }
                        end = i;
                        break;
                    }
                }
            }
        }
        // start is still -1 when nothing matched, so no notification is sent.
        if (start < 0 || end < start) {
            return;
        }
        notifyItemRangeChanged(start, end - start + 1);
    }
}
