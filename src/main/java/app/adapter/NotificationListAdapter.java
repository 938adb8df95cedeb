/*
 * Shows notifications in a ListView row layout with a date, a title and a message. The getItem,
 * getCount and getItemId overrides read the notifications field directly, and each tolerates a
 * null list. getView reuses recycled rows through a tagged view holder. It rewrites the
 * notification's creation date before display and falls back to the raw text when that date cannot
 * be parsed.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvitia.freshlist.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.model.Notification2;

public class NotificationListAdapter extends ArrayAdapter<Notification2> {

    private Context context;
    List<Notification2> notifications = null;
    /**
     * Shared by all rows and reassigned on every getView call, so it only describes the row
     * currently being bound.
     */
    NotificationViewHolder holder;

    public NotificationListAdapter(Context context, List<Notification2> notifications) {
        super(context, R.layout.row_list_notification, notifications);
        this.notifications = notifications;
        this.context = context;
        // Copies the entries present at construction into a separate list, so later changes to
        // notifications are not reflected here.
        originalNotifications = new ArrayList<Notification2>();
        originalNotifications.addAll(notifications);
    }

    static class NotificationViewHolder {

        TextView txtNotificationDate;
        TextView txtNotificationTitle;
        TextView txtNotificationMessage;
    }

    @Override
    public Notification2 getItem(int position) {
        if (this.notifications != null) {
            return notifications.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        if (this.notifications != null) {
            return this.notifications.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        if (this.notifications != null) {
            // The row id comes from Notification2's hashCode, so elements with equal hash codes
            // share an id.
            return this.notifications.get(position).hashCode();
        } else {
            return 0;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views looked up only when the list has no recycled view to
        // offer; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.row_list_notification, null);
            holder = new NotificationViewHolder();
            holder.txtNotificationDate = (TextView) convertView.findViewById(R.id.row_notification_lbl_date);
            holder.txtNotificationTitle = (TextView) convertView.findViewById(R.id.row_notification_txt_title);
            holder.txtNotificationMessage = (TextView) convertView.findViewById(R.id.row_notification_txt_message);
            convertView.setTag(holder);
        } else {
            holder = (NotificationViewHolder) convertView.getTag();
        }

        Notification2 notification = notifications.get(position);

        String createdAt = notification.getCreatedAt();
        String dateParsed;
        String monthParsed;
        String yearParsed;
        String rawDate;

        // Reformat the yyyy-MM-dd date as dd-MM-yyyy
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // DateFormat.parse(String) reads from the start of the text and ignores anything after
            // the date, so a value with a trailing time part still parses.
            Date convertedDate = sdf.parse(createdAt);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat convert = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String formatDateTime = convert.format(convertedDate);
            // The output pattern has exactly two hyphens, so the split yields day, month and year
            // at indices 0, 1 and 2.
            dateParsed = formatDateTime.split("-")[0];
            monthParsed = formatDateTime.split("-")[1];
            yearParsed = formatDateTime.split("-")[2];

        } catch (ParseException ep) {
            // If parsing fails, all three parts stay null and the row shows the server's text.
            dateParsed = null;
            monthParsed = null;
            yearParsed = null;
            ep.printStackTrace();
        }

        // A null day marks a failed parse; otherwise the three parts are joined back into the
        // dd-MM-yyyy form.
        rawDate = dateParsed == null ? createdAt : dateParsed + "-" + monthParsed + "-" + yearParsed;

        holder.txtNotificationDate.setText(rawDate);
        holder.txtNotificationTitle.setText(notification.getTitle());
        holder.txtNotificationMessage.setText(notification.getMessage());

        return convertView;
    }

    private ArrayList<Notification2> originalNotifications;
}
