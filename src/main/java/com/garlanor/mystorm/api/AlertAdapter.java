/*
 * Binds each Alert to a row of R.layout.layout_row_view showing a Picasso-loaded icon from the
 * alert's condition, date and time fields, a title and a description. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag, and sets the listeners again on every bind so they
 * refer to the current item. Tapping the lin11 area shows or hides the description. Long-pressing
 * asks for confirmation, then calls ApiClient.deleteAlert with the alert's id.
 */
package com.garlanor.mystorm.api;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanor.mystorm.R;
import com.garlanor.mystorm.api.model.Alert;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AlertAdapter extends ArrayAdapter<Alert>
{

	/**
	 * The context is kept for Picasso. alertList is the same list handed to the superclass, so
	 * getItem and the base adapter's count read one list.
	 */
	Context context;
	List<Alert> alertList;
	private LayoutInflater mInflater;
	private ProgressDialog _dialog;

	public AlertAdapter(Context context,List<Alert> objects)
	{
		// Resource id 0 is passed because getView inflates its own layout and never uses
		// ArrayAdapter's default view creation.
		super(context, 0, objects);
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		alertList = objects;
	}

	@Override
	public Alert getItem(int position)
	{
		return alertList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder vh;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// lookups are cached in a ViewHolder stored as the row's tag. Otherwise that holder is
		// reused, so findViewById runs once per inflated row.
		if (convertView == null)
		{

			// The layout's root must be a LinearLayout, or this cast throws ClassCastException;
			// false leaves attaching the row to the ListView.
			LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.layout_row_view, parent, false);

			vh = ViewHolder.create(view);
			view.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}

		final Alert item = getItem(position);
		
		

		// Picasso shows the launcher icon while loading, and again if the icon URL fails to load.
		Picasso.with(context).load(item.getCondition().getIconUrl())
				.placeholder(R.mipmap.ic_launcher)
				.error(R.mipmap.ic_launcher)
				.into(vh.imageView);


		vh.textViewMonth.setText(item.getCondition().getDate().getMonthnameShort());
		vh.textViewDate.setText(item.getCondition().getDate().getDay());
		vh.textViewHour.setText(item.getCondition().getDate().getHour());
		vh.textViewMinute.setText(item.getCondition().getDate().getMin());
		vh.textViewTitle.setText(item.getMessage());

		vh.textViewDescription.setText(item.getDescription());

		// Setting the listener on every bind replaces the one from the row's previous item, so
		// clicks act on the item at this position.
		vh.lin11.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles only between GONE and VISIBLE; an INVISIBLE description is left
				// unchanged.
				if (vh.textViewDescription.getVisibility() == View.GONE)
				{
					vh.textViewDescription.setVisibility(View.VISIBLE);
				}
				else if (vh.textViewDescription.getVisibility() == View.VISIBLE)
				{
					vh.textViewDescription.setVisibility(View.GONE);
				}
			}
		});

		vh.lin11.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AlertAdapter.this.getContext());
				alertBuilder.setMessage("Delete this alert?");
				alertBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// deleteAlert sends the request and reports the result with a toast;
						// alertList is not changed here.
						ApiClient.deleteAlert(getContext(), item.getId());
						dialog.dismiss();
					}
				});
				alertBuilder.setNegativeButton(getContext().getString(android.R.string.cancel),	new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				alertBuilder.create().show();
				// Returning true consumes the long press, so no click toggles the description.
				return true;
			}
		});

		// rootView is the inflated row or convertView, since the holder was built from it.
		return vh.rootView;
	}

	private static class ViewHolder 
	{
		public final ImageView imageView;
		public final LinearLayout rootView;
		public final TextView textViewMonth;
		public final TextView textViewDate;
		public final TextView textViewHour;
		public final TextView textViewMinute;
		
		public final TextView textViewTitle;
				
		public final TextView textViewDescription;
		public final LinearLayout lin11;

		private ViewHolder(LinearLayout rootView,ImageView imageView,TextView textViewMonth,TextView textViewDate,TextView textViewHour,TextView textViewMinute,TextView textViewTitle,TextView textViewDescription,LinearLayout lin11)
		{
			this.rootView = rootView;
			this.imageView = imageView;
			this.lin11 = lin11;
			this.textViewMonth=textViewMonth;
			this.textViewDate = textViewDate;
			this.textViewHour=textViewHour;
			this.textViewMinute=textViewMinute;
			this.textViewTitle=textViewTitle;
			this.textViewDescription=textViewDescription;
			
		}

		/**
		 * Looks up each child by id once; lin11 is the area that receives the click and long-click
		 * listeners in getView.
		 */
		public static ViewHolder create(LinearLayout rootView)
		{
			TextView textViewMonth = (TextView) rootView.findViewById(R.id.text_month);
			TextView textViewDate = (TextView) rootView.findViewById(R.id.text_date);
			TextView textViewHour = (TextView) rootView.findViewById(R.id.text_hour);
			TextView textViewMinute = (TextView) rootView.findViewById(R.id.text_minute);
			TextView textViewTitle = (TextView) rootView.findViewById(R.id.text_title);
			TextView textViewDescription=(TextView) rootView.findViewById(R.id.text_description);
			LinearLayout lin11 = (LinearLayout) rootView.findViewById(R.id.lin11);
			ImageView imageView = (ImageView) rootView.findViewById(R.id.text_icon);
			return new ViewHolder(rootView, imageView, textViewMonth, textViewDate, textViewHour, textViewMinute, textViewTitle,textViewDescription,lin11);
		}
	}
}
