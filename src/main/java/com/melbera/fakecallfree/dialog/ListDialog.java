/*
 * Dialog that shows a list of strings plus a custom button that leads to choosing a date and time.
 * Tapping a row reports its position through OnItemSelectedListener and closes the dialog. The
 * custom button opens a DatePickerDialog, runs the optional extra click listener and closes this
 * dialog. The chosen date is kept in fields and a TimePickerDialog follows. Once a time is set,
 * OnTimeSetListener receives the gap in milliseconds from now to that moment. The two setListItems
 * overloads differ: the List version installs a new adapter, and the array version refills the
 * current one.
 */
package com.melbera.fakecallfree.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.melbera.fakecallfree.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private ListView listView;
    private List<String> objects;
    private ArrayAdapter<String> adapter;
    private OnItemSelectedListener itemSelectedListener;
    private Button btnCustom;
    private View.OnClickListener customListener;
    /**
     * year, month and day hold the date from onDateSet until onTimeSet combines it with the chosen
     * time.
     */
    private int year, month, day, hr, minutes;
    private OnTimeSetListener timeSetListener;

    public OnTimeSetListener getTimeSetListener() {
        return timeSetListener;
    }

    public void setTimeSetListener(OnTimeSetListener timeSetListener) {
        this.timeSetListener = timeSetListener;
    }

    /**
     * The given list is kept as objects and handed to the adapter in init.
     */
    public ListDialog(Context context, List<String> objects) {
        super(context, R.style.DialogTheme);
        this.objects = objects;
        init();
    }

    public ListDialog(Context context, String[] items) {
        super(context, R.style.DialogTheme);
        // Copies each array item into a new ArrayList before init builds the adapter from it.
        objects = new ArrayList<>();
        for (String item : items) {
            objects.add(item);
        }
        init();
    }

    /**
     * Listener which will be called when user will click on a list item
     *
     * @param itemSelectedListener
     */
    public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * Sets new items in the list
     *
     * @param items list of new items to show
     */
    public void setListItems(List<String> items) {
        // Replaces both the list and the adapter, so getListItems afterwards returns exactly the
        // list passed here.
        objects = items;
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, objects);
        listView.setAdapter(adapter);
    }

    /**
     * Returns current items being viewed in the list
     *
     * @return List
     */
    public List<String> getListItems() {
        return objects;
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        customListener = listener;
    }

    /**
     * Initializes mainView for the dialog
     */
    private void init() {
        // Needs objects already set, because the adapter is built from it. Both constructors
        // assign objects before calling init.
        setContentView(R.layout.list_dialog_layout);
        listView = findViewById(R.id.listView1);
        btnCustom = findViewById(R.id.btnCustom);
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, objects);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        btnCustom.setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The listener gets the row position, not the text, and it runs before the dialog is
        // dismissed.
        if (itemSelectedListener != null)
            itemSelectedListener.itemSelected(i);
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnCustom) {
            // The date picker is a separate dialog, so it stays open after this one is dismissed.
            // Its callback and the later time callback still run on this object.
            openCalendarDialog();
            if (customListener != null)
                customListener.onClick(view);
            dismiss();
        }
    }

    private void openCalendarDialog() {
        // Opens on today's date and reports the choice to onDateSet.
        DatePickerDialog dateDlg = new DatePickerDialog(getContext(), this, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        dateDlg.show();
    }

    private void openTimeDialog() {
        // Opens on the current hour and minute in 24-hour form.
        TimePickerDialog dlg = new TimePickerDialog(getContext(), this, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
        dlg.show();
    }

    /**
     * Replaces the items shown in the list
     *
     * @param timeStrings array of items to show
     */
    public void setListItems(String[] timeStrings) {
        // Does nothing when adapter is null. init builds an adapter in both constructors, so after
        // construction this refills the current adapter in place.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(timeStrings);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        openTimeDialog();
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hr, int min) {
        this.hr = hr;
        this.minutes = min;
        // Starts from now, so seconds and milliseconds keep their current values, then overwrites
        // the date, hour and minute. For example, at 10:00 choosing today at 10:05 gives about
        // 300000 ms. A moment already past gives a negative value.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hr);
        cal.set(Calendar.MINUTE, min);
        if (timeSetListener != null)
            timeSetListener.onSet(cal.getTimeInMillis() - System.currentTimeMillis());
    }

    public interface OnItemSelectedListener {
        public void itemSelected(int position);
    }

    public interface OnTimeSetListener {
        public void onSet(long millis);
    }


}
