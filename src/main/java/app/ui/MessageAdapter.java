/*
 * RecyclerView adapter over a list of Message objects that uses each message's sender as the view
 * type: 0 gets a user row with an attachment image, 1 an admin row. Both holders share a base bind
 * for text and time, and the user holder also toggles the image. The list is held by reference, so
 * changes to it need an adapter notify call before they show.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.ipcamerarecorder.Message;
import com.talvovio.ipcamerarecorder.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {
    public List<Message> messages;

    public MessageAdapter(List<Message> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        // This value reaches onCreateViewHolder as viewType and picks the layout.
        return messages.get(position).sender;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        BaseMessageViewHolder holder = null;
        // Only 0 and 1 are matched; any other viewType leaves holder null and returns it.
        if (viewType == 0) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_user_item, parent, false);
            holder = new ImageMessageViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_admin_item, parent, false);
            holder = new AdminMessageViewHolder(view);
        }
        return holder;
    }

    /**
     * The cast holds for holders made by onCreateViewHolder, which are all BaseMessageViewHolder
     * subclasses.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BaseMessageViewHolder) holder).bind(messages.get(position));
    }

    public abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;
        public TextView timeView;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);

            // Both layouts must define contentTextView and timeTextView, since this lookup runs
            // for either row type.
            contentView = itemView.findViewById(R.id.contentTextView);
            timeView = itemView.findViewById(R.id.timeTextView);
        }

        /**
         * The short HH:mm form is used when the date is today and yyyy-MM-dd HH:mm otherwise, in
         * the default locale and time zone.
         */
        public void bind(Message message) {
            contentView.setText(message.content);
            // time is read as epoch milliseconds.
            Date date = new Date(message.time);
            if (app.core.date.util.DateUtils.isToday(date)) {
                timeView.setText(new SimpleDateFormat("HH:mm").format(date));
            } else {
                timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
            }
        }
    }

    public class ImageMessageViewHolder extends BaseMessageViewHolder {
        public ImageView attachmentView;

        public ImageMessageViewHolder(View itemView) {
            super(itemView);
            // The image is looked up only for the user layout.
            attachmentView = itemView.findViewById(R.id.attachmentImageView);
        }

        @Override
        public void bind(Message message) {
            super.bind(message);
            // GONE, unlike INVISIBLE, frees the image's space when there is no attachment.
            attachmentView.setVisibility( message.attachment ? View.VISIBLE : View.GONE );
        }
    }

    public class AdminMessageViewHolder extends BaseMessageViewHolder {
        public AdminMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Message message) {
            super.bind(message);
        }
    }
}
