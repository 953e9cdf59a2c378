/*
 * RecyclerView adapter that inflates schedule cards for the list exposed through getDatas(). The
 * item count follows that list's size, so callers change the list through getDatas().
 */
package com.dradador.somorio.rainbow7.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dradador.somorio.rainbow7.R;

import java.util.ArrayList;
import java.util.List;

public class BulbScheduleMoreAdapter extends RecyclerView.Adapter<BulbScheduleVHolder> {

    List<BulbScheduleMoreDAO> datas = new ArrayList<>();

    @Override
    public BulbScheduleVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself, and passing the
        // parent still applies its layout params.
        return new BulbScheduleVHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.cardview_bulb_schedule_more,
                parent, false));
    }

    @Override
    public void onBindViewHolder(BulbScheduleVHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    public List<BulbScheduleMoreDAO> getDatas() {
        return datas;
    }

}
