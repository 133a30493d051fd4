/*
 * Binds each push group to a row with its name and a subscription toggle. A tap updates the Group
 * in place and then starts NotificationsFragment's send task with the fragment, the group and the
 * tapped button. The same Group objects are shared with the list passed in, so a change made on
 * tap is visible to whoever owns that list.
 */
package com.calteren.wamiAPP.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.fragments.NotificationsFragment;
import com.calteren.wamiAPP.json.Group;

import java.util.List;

/**
 * Rows of the push groups: the name of each group and a toggle showing whether this device gets
 * its notifications. A tap on the toggle sends the new choice to the push server; the task puts the
 * toggle back if the server does not take it.
 */
public class NotificationsArrayAdapter extends ArrayAdapter<Group> {

	private int resource;
	private SherlockListFragment fragment;

	public NotificationsArrayAdapter(Activity context, SherlockListFragment fragment, int resource,
			List<Group> groups) {
		super(context, resource, groups);
		this.resource = resource;
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so every view in it must be set again below for the
		// group at this position.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(resource, parent, false);
		}
		final Group group = getItem(position);
		((TextView) convertView.findViewById(R.id.label)).setText(group.getName());

		CompoundButton toggle = (CompoundButton) convertView.findViewById(R.id.toggle);
		// The toggle is always set from the model, so a recycled row never keeps the state of the
		// group it showed before.
		toggle.setChecked(group.getValue());
		// A click, unlike a checked-change listener, is not fired when the task or a recycled row
		// sets the toggle.
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompoundButton button = (CompoundButton) v;
				// The model is updated before the task starts, so a row bound again while the
				// request is still running already shows the new choice.
				group.setValue(button.isChecked());
				new NotificationsFragment.SendNotificationChoiceAsyncTask(fragment, group, button)
						.execute();
			}
		});
		return convertView;
	}
}
