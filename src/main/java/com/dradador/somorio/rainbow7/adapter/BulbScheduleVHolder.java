/*
 * Holds the title text view and the first repeat button of one inflated schedule card, found once
 * when the holder is built so that binding can reuse them.
 */
package com.dradador.somorio.rainbow7.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.dradador.somorio.rainbow7.R;
import com.dradador.somorio.rainbow7.util.UI;
import com.rey.material.widget.TextView;

public class BulbScheduleVHolder extends RecyclerView.ViewHolder {

    TextView textViewScheduleTitle;

    Button btn_repeat_on_1;

    public BulbScheduleVHolder(View itemView) {
        super(itemView);

        textViewScheduleTitle = UI.findTextMetrial(itemView, R.id.textViewScheduleTitle, null);

        btn_repeat_on_1 = UI.findButton(itemView, R.id.btn_repeat_on_1, null);

    }
}
