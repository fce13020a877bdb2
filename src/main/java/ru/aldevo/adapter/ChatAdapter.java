/*
 * Binds chat messages to list rows. getView reuses or inflates a row and caches its views in a
 * ViewHolder. It then fills the author line, avatar, child icons, text with search highlights,
 * attached picture, quoted parent and link card, and wires the like, answer, reply, delete, edit,
 * copy, ban and admin menu actions. Pictures load through Picasso, and link previews come from
 * TextCrawler; preview results are written back into the ChatMessage so later binds reuse them
 * instead of crawling again. Since rows are recycled, holder.record is set first on each bind, and
 * the preview callbacks check it before touching views. Reply, delete, edit, ban and parent taps
 * cast the activity to ChatActivity.
 */
package ru.aldevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import ru.aldevo.aldevo.R;
import ru.aldevo.chat.ChatActivity;
import ru.aldevo.chat.ChatUserActivity;
import ru.aldevo.feedback.FeedbackActivity;
import ru.aldevo.model.UserChild;
import ru.aldevo.model.SlideshowImage;
import ru.aldevo.model.ChatMessage;
import ru.aldevo.sync.ChatLikeSetter;
import ru.aldevo.util.AppHelper;
import ru.aldevo.util.DateHelper;
import ru.aldevo.util.ViewAnimations;

/**
 * Several taps cast activity to ChatActivity, so any other Activity passed in throws
 * ClassCastException when those taps happen.
 */
public class ChatAdapter extends ArrayAdapter<ChatMessage> {

    /**
     * Package-visible so ChatMenuClickListener and ChatMenuItemListener can use it as the popup
     * and clipboard context.
     */
    Activity activity;
    /**
     * Sent as id_topic to the user screen, the slideshow item and the reply thread.
     */
    private Integer topicId;
    /**
     * Empty means no highlighting; it is read only when getView binds a row.
     */
    private String searchQuery = "";
    /**
     * Shared by all rows, and overwritten by each admin root tap with whether that tap shows the
     * menu.
     */
    private Boolean expanded = false;

    /**
     * getView inflates R.layout.item_chat itself, so resourceLayoutId and textViewResourceId only
     * reach the superclass; messages becomes the backing list that getItem reads.
     */
    public ChatAdapter(Activity activity, int resourceLayoutId, int textViewResourceId,
                       List<ChatMessage> messages, Integer topicId) {

        super(activity, resourceLayoutId, textViewResourceId, messages);
        this.activity = activity;
        this.topicId = topicId;
    }

    /**
     * Holds each row's child views, found once when the row is inflated and stored as the row's
     * tag, so recycled rows skip the lookups.
     */
    private static class ViewHolder {

        private RelativeLayout rlRoot;
        private TextView tvName;
        private TextView tvLocality;
        private TextView tvMessage;
        private TextView tvDateEdit;
        private ImageView ivAvatar;
        private ImageView ivSrc;
        private ImageView ivSrcParent;
        private ImageButton ibHeart;
        private TextView tvLikes;
        private ImageButton ibAnswers;
        private TextView tvAnswers;
        private ImageButton ibReply;
        private RelativeLayout rlContent;
        private RelativeLayout rlChildren;
        private RelativeLayout rlBottom;
        private ImageView ivPro;
        private ImageButton ibDelete;
        private ImageButton ibCopy;
        private ImageButton ibEdit;
        private ImageView ivOnline;
        private ImageView ivPresent;
        private ImageButton ibBan;
        private ImageView ivMenu;

        private LinearLayout llMessageParent;
        private TextView tvNameParent;
        private TextView tvMessageParent;

        private LinearLayout llPost;
        private ImageView ivPostImage;
        private TextView tvPostTitle;
        private TextView tvPostHost;
        private TextView tvPostDescription;
        /** The message this row was last bound to; a preview that arrives later is shown only for it. */
        private ChatMessage record;

        /**
         * Each cast assumes the item_chat view with that id has the matching widget type.
         */
        public ViewHolder(View view) {
            rlRoot = (RelativeLayout)view.findViewById(R.id.rlRoot);
            tvName = (TextView)view.findViewById(R.id.tvName);
            tvLocality = (TextView)view.findViewById(R.id.tvLocality);
            tvMessage = (TextView)view.findViewById(R.id.tvMessage);
            tvDateEdit = (TextView)view.findViewById(R.id.tvDateEdit);
            ivAvatar = (ImageView)view.findViewById(R.id.ivAvatar);
            ivSrc = (ImageView)view.findViewById(R.id.ivSrc);
            ivSrcParent = (ImageView)view.findViewById(R.id.ivSrcParent);
            ibHeart = (ImageButton)view.findViewById(R.id.ibHeart);
            tvLikes = (TextView)view.findViewById(R.id.tvLikes);
            ibAnswers = (ImageButton)view.findViewById(R.id.ibAnswers);
            tvAnswers = (TextView)view.findViewById(R.id.tvAnswers);
            ibReply = (ImageButton)view.findViewById(R.id.ibReply);
            rlBottom = (RelativeLayout)view.findViewById(R.id.rlBottom);
            rlContent = (RelativeLayout)view.findViewById(R.id.rlContent);
            rlChildren = (RelativeLayout)view.findViewById(R.id.rlChildren);
            ivPro = (ImageView)view.findViewById(R.id.ivPro);
            ibDelete = (ImageButton)view.findViewById(R.id.ibDelete);
            ibCopy = (ImageButton)view.findViewById(R.id.ibCopy);
            ibEdit = (ImageButton)view.findViewById(R.id.ibEdit);
            ivOnline = (ImageView)view.findViewById(R.id.ivOnline);
            ivPresent = (ImageView)view.findViewById(R.id.ivPresent);
            ibBan = (ImageButton)view.findViewById(R.id.ibBan);
            ivMenu = (ImageView)view.findViewById(R.id.ivMenu);
            llMessageParent = (LinearLayout)view.findViewById(R.id.llMessageParent);
            tvNameParent = (TextView)view.findViewById(R.id.tvNameParent);
            tvMessageParent = (TextView)view.findViewById(R.id.tvMessageParent);
            llPost = (LinearLayout)view.findViewById(R.id.llPost);
            ivPostImage = (ImageView) view.findViewById(R.id.post_image);
            tvPostTitle = (TextView) view.findViewById(R.id.post_title);
            tvPostHost = (TextView) view.findViewById(R.id.post_host);
            tvPostDescription = (TextView) view.findViewById(R.id.post_description);
        }
    }

    /**
     * Type 2 loads the avatar from getAvatar and a tap opens ChatUserActivity. Type 1 loads the
     * attached picture from getImageUrl and a tap opens a slideshow. Any other type loads
     * getImageUrl, but tapping does nothing. A null URL returns before anything is loaded or
     * bound.
     */
    private void loadImage(ImageView imageView, final int type, final ChatMessage record){

        String url;
        if (type == 2) {
            url = record.getAvatar();
        } else {
            url = record.getImageUrl();
        }
        // With no URL, the view keeps whatever picture and click listener an earlier bind gave it.
        if (url == null) {return;}
        // Final copy so the click listener can capture the exact URL that was loaded.
        final String startRef = url;
        RequestCreator pic = Picasso.get().load(startRef);
        // fit resizes to the view's measured bounds, and centerInside keeps the whole picture
        // visible inside them.
        pic.fit();
        pic.centerInside();
        // Both callbacks only log; a failed load leaves the view as Picasso left it.
        pic.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                Log.d("chatactivity", "success");
            }

            @Override
            public void onError(Exception e) {
                Log.d("chatactivity", "error loading");
            }
        });
        // Replaces any earlier listener, so a recycled view opens the current message.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("image_url", startRef);
                    intent.putExtra("title", record.getNick());
                    intent.setClass(activity, ChatUserActivity.class);
                    intent.putExtra("id_user", record.getUserId());
                    intent.putExtra("id_topic", topicId);
                    activity.startActivity(intent);
                }
                if (type == 1) {
                    // Builds a single-card list opened at index 0, carrying the message's like and
                    // answer state along with the picture.
                    SlideshowImage item = new SlideshowImage();
                    item.setId(record.getId());
                    // firstNonNull turns a null message into empty text.
                    item.setText(AppHelper.firstNonNull(record.getMessage(), ""));
                    item.setImageUrl(startRef);
                    item.setDate(DateHelper.reformatDate(record.getDateEdit(), "dd MMM HH:mm"));
                    item.setLiked(record.isLiked());
                    item.setLikes(record.getLikes());
                    item.setCountAnswers(record.getCountAnswers());
                    item.setTopicId(topicId);
                    ArrayList<SlideshowImage> cards = new ArrayList<>();
                    cards.add(item);
                    AppHelper.openSlideshow(activity, v, record.getNick(), 0, false, cards, 3);
                }

            }
        });
    }


    /**
     * Takes effect only when rows are bound again, because this method does not refresh the list.
     */
    public void setSearchQuery(String query){
        searchQuery = query;
    }

    /**
     * getView calls this with animate false at the end of every bind; the admin root tap calls it
     * with true.
     */
    private void hideMenu(final ViewHolder holder, Boolean animate){

        ViewAnimations.fadeOut(holder.ivMenu, animate);
    }

    /**
     * Runs fadeIn on the menu icon, the opposite of hideMenu.
     */
    private void showMenu(final ViewHolder holder, Boolean animate){
        ViewAnimations.fadeIn(holder.ivMenu, animate);
    }

    /**
     * Chooses the filled or empty heart drawable from liked and writes the count; both arguments
     * are unboxed, so a null throws.
     */
    private void setHeartState(final ViewHolder holder, Boolean liked, Integer likes){

        if (liked){
            holder.ibHeart.setImageResource(R.drawable.bl_icon_chat_heart_02);
        } else {
            holder.ibHeart.setImageResource(R.drawable.bl_icon_chat_heart_01);
        }
        holder.tvLikes.setText(Integer.toString(likes));

    }
    /**
     * answers must not be null, because it is unboxed for the comparison. Zero hides both the
     * button and the count rather than showing "0".
     */
    private void setAnswersCount(final ViewHolder holder, Integer answers){

        if (answers == 0){
            holder.ibAnswers.setVisibility(View.GONE);
            holder.tvAnswers.setVisibility(View.GONE);
        } else {
            holder.ibAnswers.setVisibility(View.VISIBLE);
            holder.tvAnswers.setVisibility(View.VISIBLE);
            holder.tvAnswers.setText(Integer.toString(answers));
        }

    }

    /**
     * Reached from the admin popup menu. getUserId must hold a decimal int, or parseInt throws
     * NumberFormatException.
     */
    final void openFeedback(ChatMessage record) {

        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("is_admin", AppHelper.isAdmin);
        intent.putExtra("id_user", Integer.parseInt(record.getUserId()));
        intent.putExtra("account", record.getAccount());
        intent.putExtra("is_payed", record.getIsPayed());
        activity.startActivity(intent);
    }

    /**
     * Shows the quoted parent block with nick and text, and a tap asks ChatActivity to show the
     * parent by getParentId. The parent picture comes from the cached getParentImageUrl, or else
     * from an asynchronous crawl of the first URL in the parent text.
     */
    private void bindParentMessage(final ViewHolder holder, final ChatMessage record){

        // An empty getParentNick means the message has no parent, and the quote block is hidden.
        // A null parent nick throws here.
        if (record.getParentNick().equals("")) {
            holder.llMessageParent.setVisibility(View.GONE);
        } else {
            holder.tvNameParent.setText(record.getParentNick());
            holder.tvMessageParent.setText(record.getParentMessage());
            holder.llMessageParent.setVisibility(View.VISIBLE);
            // Set on each bind of a message with a parent, so a recycled row opens its current
            // parent.
            holder.llMessageParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatActivity) activity).showParentMessage(record.getParentId());
                }
            });
            // An empty getParentImageUrl means no parent image is cached yet. It is then looked up from
            // the first URL found in the parent text.
            if (record.getParentImageUrl().equals("")) {
                String[] urls = AppHelper.extractUrls(record.getParentMessage());
                if (urls.length > 0) {
                    // A new crawler per request; its result arrives later through onPos.
                    TextCrawler ogScraper = new TextCrawler();
                    HolderCallback callback = new HolderCallback() {
                        private ViewHolder holder;
                        @Override
                        public void bindHolder(ViewHolder holder){
                            this.holder = holder;
                        }
                        @Override
                        public void onPre() {

                        }

                        @Override
                        public void onPos(SourceContent result, boolean error) {
                            if (holder.record != record) return; // the row shows another message now
                            if (error || result.getFinalUrl().equals("") || result.getImages().size() == 0){
                                holder.ivSrcParent.setVisibility(View.GONE);
                            } else {
                                // Caching the first image on the record means the next bind of
                                // this message goes straight to loadParentImage without crawling.
                                record.setParentImageUrl(result.getImages().get(0));
                                loadParentImage(holder, record);
                            }
                        }
                    };
                    // The callback writes to the holder passed here, which is the holder of the
                    // row bound at request time, and only while that row still shows this message.
                    callback.bindHolder(holder);
                    // Only the first URL is crawled, so for a parent text with two links only the
                    // first one is previewed.
                    ogScraper.makePreview(callback, urls[0]);
                } else {
                    // A parent text without any URL hides the parent picture.
                    holder.ivSrcParent.setVisibility(View.GONE);
                }
            } else {
                loadParentImage(holder, record);
            }
        }
    }

    // Short messages without links, pictures or a parent but with children: pull the bottom bar up
    private void adjustBottomMargin(final ViewHolder holder, final ChatMessage record){

        // setMargins takes pixels, so -100 moves the bottom bar 100 px up.
        int marg = 0;

        String[] urls = AppHelper.extractUrls(record.getMessage());
        // Example: text "hello" with no link, one child, empty parent text and no pictures gives
        // -100. A text of 50 characters, any URL or no children keeps 0. Every getter tested here
        // must be non-null.
        if ((urls.length == 0) && (record.getChildren().size() >= 1) && (record.getParentMessage().equals(""))
        && (record.getImageUrl().equals("")) && (record.getParentImageUrl().equals(""))
        && (record.getMessage().length() < 50)){
            marg = -100;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rlBottom.getLayoutParams();
        // Left 2 and bottom 4 stay fixed, and the top margin is rewritten on every bind, so a
        // recycled row does not keep -100 from an earlier message.
        layoutParams.setMargins(2, marg, 0, 4);
        holder.rlBottom.setLayoutParams(layoutParams);
        holder.rlBottom.requestLayout();

    }

    /**
     * Opens the reply thread with this message as parent. getId must parse as an int.
     * last_id and count_unread start at 0.
     */
    private void openChat(ChatMessage record){

        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("id_topic", topicId);
        intent.putExtra("id_parent", Integer.parseInt(record.getId()));
        // The message text becomes the thread title, and the author's nick is sent as name_user.
        intent.putExtra("name_topic", record.getMessage());
        intent.putExtra("name_user", record.getNick());
        intent.putExtra("last_id", 0);
        intent.putExtra("count_unread", 0);
        activity.startActivity(intent);

    }
    /**
     * Texts are set before the image check, but an empty getLinkImageUrl hides the whole block anyway.
     */
    private void bindPost(final ViewHolder holder, final ChatMessage record){

        holder.tvPostTitle.setText(record.getLinkTitle());
        holder.tvPostHost.setText(record.getLinkHost());
        holder.tvPostDescription.setText(record.getLinkDescription());
        if (record.getLinkImageUrl().equals("")){
            holder.llPost.setVisibility(View.GONE);
        } else {
            // The progress placeholder shows while the card image loads, and a failed load hides
            // the whole card.
            RequestCreator pic = Picasso.get().load(record.getLinkImageUrl());
            pic.fit();
            pic.placeholder(R.drawable.progress_animation);
            pic.centerInside();
            pic.into(holder.ivPostImage, new Callback() {
                @Override
                public void onSuccess() {
                    // The click is bound only after the image loads, so a failed preview is never
                    // clickable. The tap opens the link url with ACTION_VIEW.
                    holder.ivPostImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(record.getLinkUrl()));
                            activity.startActivity(intent);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    holder.llPost.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Shows a link card for the first URL in the message text. The card is filled from fields
     * cached on the record, or from a TextCrawler fetch whose results are stored on the record
     * first.
     */
    private void bindLinkPreview(final ViewHolder holder, final ChatMessage record){

        String[] urls = AppHelper.extractUrls(record.getMessage());
        // Without a URL the card stays hidden, because getView hides it before calling here.
        if (urls.length == 0) {return;}
        // Old preview texts, picture and link are cleared and the block is shown before any fetch,
        // so a recycled row never shows another message's preview.
        holder.tvPostTitle.setText("");
        holder.tvPostHost.setText("");
        holder.tvPostDescription.setText("");
        // Cancelling stops an earlier message's pending load from finishing into this recycled
        // view.
        Picasso.get().cancelRequest(holder.ivPostImage);
        holder.ivPostImage.setImageDrawable(null);
        holder.ivPostImage.setOnClickListener(null);
        holder.llPost.setVisibility(View.VISIBLE);
        // An empty getLinkUrl means the preview has not been fetched yet. A non-empty value means the
        // fields were filled earlier, and they are bound directly.
        if (record.getLinkUrl().equals("")) {
            TextCrawler ogScraper = new TextCrawler();
            HolderCallback callback = new HolderCallback() {
                private ViewHolder holder;
                @Override
                public void bindHolder(ViewHolder holder) {
                    this.holder = holder;
                }

                @Override
                public void onPre() {

                }

                @Override
                public void onPos(SourceContent result, boolean error) {

                    // On error or an empty final URL nothing is stored, so getLinkUrl stays empty
                    // and the next bind crawls again.
                    if (!error) {
                        if (!result.getFinalUrl().equals("")) {
                            String imageUrl;
                            // A page without images stores an empty image URL. bindPost then hides
                            // the card, and since getLinkUrl is now set, later binds hide it
                            // without crawling.
                            if ((result.getImages().size() > 0)) {
                                imageUrl = result.getImages().get(0);
                            } else {
                                imageUrl = "";
                            }
                            record.setLinkTitle(TextCrawler.extendedTrim(result.getTitle()));
                            // The canonical URL is what the card shows as its host line.
                            record.setLinkHost(TextCrawler.extendedTrim(result.getCannonicalUrl()));
                            record.setLinkUrl(TextCrawler.extendedTrim(result.getFinalUrl()));
                            record.setLinkDescription(TextCrawler.extendedTrim(result.getDescription()));
                            record.setLinkImageUrl(imageUrl);
                            // A row recycled for another message meanwhile keeps its own preview.
                            if (holder.record == record) bindPost(holder, record);
                        }
                    }

                }
            };
            callback.bindHolder(holder);
            ogScraper.makePreview(callback, urls[0]);
        } else {
            bindPost(holder, record);
        }

    }



    /**
     * Rows are recycled across messages, so every visible part, listener and flag is set or reset
     * on each call, not only when a row is first inflated.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ChatMessage record = getItem(position);
        ViewHolder holder;
        if(convertView == null) {
            // Not attached to parent, since the list adds the row itself; setup done only here,
            // like the font, stays when the row is recycled.
            convertView = inflater.inflate(R.layout.item_chat, parent, false);
            holder = new ViewHolder(convertView);

            // Устанавливаем шрифты
            AppHelper.setFont(activity, holder.tvMessage, "trebuc.ttf");

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set before any asynchronous work starts, so callbacks left from earlier binds of this
        // row see the new message and skip their updates.
        holder.record = record;

        // getAge is appended to the name only when it is above 10. Example: "Anna, 12". A
        // value of 10 or less shows the name alone.
        if (record.getAge() > 10) {
            holder.tvName.setText(record.getNick() + ", " + record.getAge());
        } else {
            holder.tvName.setText(record.getNick());
        }
        holder.tvLocality.setText(record.getLocality());
        // Shown as day.month.year hours:minutes.
        holder.tvDateEdit.setText(DateHelper.reformatDate(record.getDateEdit(), "dd.MM.yyyy HH:mm"));
        // Type 2 makes loadImage use the avatar URL and open the user screen on tap.
        loadImage(holder.ivAvatar, 2, record);

        // Hides and blanks the four tagged child slots first, so a recycled row never shows an
        // earlier message's children.
        for (int i = 1; i <= 4; i++) {
            final ImageView iv = holder.rlChildren.findViewWithTag("ivKid" + Integer.toString(i));
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }
            final TextView labelName = holder.rlChildren.findViewWithTag("tvKid" + Integer.toString(i));
            if (labelName != null) {
                labelName.setVisibility(View.GONE);
                labelName.setText("");
            }
        }

        // отображаем ребенка
        ArrayList<UserChild> children = record.getChildren();
        // Children fill slots ivKid1/tvKid1 onward. A child with no matching tagged view, such as a
        // fifth one, is skipped.
        for (int i = 0; i < children.size(); i++) {
            UserChild child = children.get(i);
            final ImageView iv = holder.rlChildren.findViewWithTag("ivKid" + Integer.toString(i + 1));
            if (iv != null) {
                iv.setVisibility(View.VISIBLE);
                int drId = R.drawable.bl_icon_chat_babyboy;
                // A sex of 1 gets the boy icon; any other value gets the girl icon.
                if (child.getSex() != 1)
                    drId = R.drawable.bl_icon_chat_babygirl;
                iv.setImageResource(drId);
            }
            final TextView labelName = holder.rlChildren.findViewWithTag("tvKid" + Integer.toString(i + 1));
            if (labelName != null) {
                labelName.setVisibility(View.VISIBLE);
                labelName.setText(child.getName());
            }
        }

        String text = record.getMessage();
        // getMessage and getParentNick must be non-null here.
        if (!text.equals("") && !record.getParentNick().equals("")){
            // Removes the first "<parent nick>, " prefix from the text. Pattern.quote makes the nick
            // match literally. Example: parent nick "Anna", text "Anna, hi" gives "hi".
            text = text.replaceFirst(Pattern.quote(record.getParentNick()) + ", ", "");
        }
        holder.tvMessage.setVisibility(View.VISIBLE);
        // Without an attached picture the text can be highlighted; with one, the text is shown
        // plain next to the picture.
        if (record.getImageUrl().equals("")) {
            holder.ivSrc.setVisibility(View.GONE);

            // Set a spannable text for the TextView
            if (searchQuery.equals("")) {
                holder.tvMessage.setText(text);
            } else {
                // поиск искомого текста с использованием регулярных выражений
                String[] words = searchQuery.split(" ");
                Spannable spanText = Spannable.Factory.getInstance().newSpannable(text);
                for (String word : words) {
                    // Each space-separated word is matched as literal text, case-insensitively.
                    // Every match gets a yellow background.
                    Pattern pattern = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE);
                    // Matching runs on the same string the spannable wraps, so match offsets line
                    // up with span positions.
                    Matcher matcher = pattern.matcher(text);
                    while (matcher.find()) {
                        spanText.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                holder.tvMessage.setText(spanText);
            }

        } else {
            holder.ivSrc.setVisibility(View.VISIBLE);
            // A picture-only message hides the text view, which was made visible above so a
            // recycled row starts from a shown state.
            if (text.equals("")) {
                holder.tvMessage.setVisibility(View.GONE);
            } else {
                holder.tvMessage.setText(text);
            }
            // Type 1 makes loadImage use getImageUrl and open the slideshow on tap.
            loadImage(holder.ivSrc, 1, record);
        }

        bindParentMessage(holder, record);

        // Hidden by default; bindLinkPreview shows it again only when the text has a URL.
        holder.llPost.setVisibility(View.GONE);
        // The check uses the text with the prefix removed, but bindLinkPreview searches the full
        // getMessage for URLs.
        if (! text.equals("")) {
            bindLinkPreview(holder, record);
        }

        setHeartState(holder, record.isLiked(), record.getLikes());
        final ViewHolder holderRef = holder;
        holder.ibHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The record and heart change at once, before the server call. Example: unliked
                // with 4 likes becomes liked with 5, and tapping again returns to 4.
                record.setLiked(!(record.isLiked()));
                record.setLikes(record.getLikes() + (record.isLiked() ? 1 : -1));
                ViewAnimations.pulse(v, record.isLiked());
                setHeartState(holderRef, record.isLiked(), record.getLikes());
                // ChatLikeSetter runs on a new background thread, so the network call stays off
                // the UI thread; its result is not read back here.
                new Thread (new Runnable() {
                    public void run() {
                        new ChatLikeSetter(record.getId(), record.isLiked()).setChatLike(activity);
                    }
                }).start();
            }
        });

        setAnswersCount(holder, record.getCountAnswers());
        // Clearing the flag before animating makes the flash play on this bind only. A message
        // without text flashes the content area instead of the text view.
        if (record.isHighlighted()) {
            record.setHighlighted(false);
            ViewAnimations.animateBackgroundColor((record.getMessage().equals("")) ? holder.rlContent : holder.tvMessage,
                    activity.getResources().getColor(R.color.chat_item_background),
                    activity.getResources().getColor(R.color.chat_item_background_selected));
        }

        holder.ibAnswers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat(record);
            }
        });
        holder.tvAnswers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat(record);
            }
        });
        holder.ibReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatActivity)activity).replyTo(record);
            }
        });

        // Each badge shows only when its flag is exactly 1.
        holder.ivPro.setVisibility((record.getIsPayed() == 1) ? View.VISIBLE : View.GONE);
        holder.ivOnline.setVisibility((record.getIsOnline() == 1) ? View.VISIBLE : View.GONE);
        holder.ivPresent.setVisibility((record.getIsPresent() == 1) ? View.VISIBLE : View.GONE);
        // Delete is shown when getIsMy is 1, or for admins and moderators. Edit on the next
        // lines excludes moderators.
        holder.ibDelete.setVisibility(((record.getIsMy() == 1) || (AppHelper.isAdmin) || (AppHelper.isModerator)) ? View.VISIBLE : View.GONE);
        // position is captured when the row is bound and sent with the id to deleteMessage;
        // editMessage below gets it the same way.
        holder.ibDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ChatActivity) activity).deleteMessage(record.getId(), position);
            }
        });
        holder.ibEdit.setVisibility(((record.getIsMy() == 1) || (AppHelper.isAdmin)) ? View.VISIBLE : View.GONE);
        holder.ibEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatActivity)activity).editMessage(record.getId(), record.getMessage(), position);
            }
        });
        holder.ibCopy.setVisibility(((!(record.getMessage().equals(""))) && (record.getMessage() != null))? View.VISIBLE : View.GONE);
        holder.ibCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.copyToClipboard(activity, record.getMessage());
            }
        });
        // The ban button is shown only to admins.
        holder.ibBan.setVisibility((AppHelper.isAdmin) ? View.VISIBLE : View.GONE);
        // A getIsBanned value of 0 shows the "ban on" icon, and the same test is passed to
        // banUser.
        holder.ibBan.setImageResource((record.getIsBanned() == 0) ? R.drawable.bl_icon_chat_ban_on : R.drawable.bl_icon_chat_ban_off);
        holder.ibBan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatActivity)activity).banUser(record.getUserId(), record.getIsBanned() == 0);
            }
        });

        holder.ivMenu.setVisibility((AppHelper.isAdmin) ? View.VISIBLE : View.GONE);
        // A new listener on each bind holds this adapter and the current record for the popup
        // actions.
        holder.ivMenu.setOnClickListener(new ChatMenuClickListener(this, record));
        // The root click listener is set only for admins. It toggles this row's menu icon, fading
        // it in or out.
        if (AppHelper.isAdmin) {
            holder.rlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = holderRef.ivMenu.getVisibility() != View.VISIBLE;
                    if (expanded){
                        showMenu(holderRef, true);
                    } else {
                        hideMenu(holderRef, true);
                    }
                }
            });
        }
        // Every bind ends with the menu hidden without animation, so a menu an admin opened does
        // not carry over to a recycled row.
        hideMenu(holder, false);
        // Runs last, after the text, children and parent picture fields it tests have been set.
        adjustBottomMargin(holder, record);

        return convertView;

    }

    /**
     * Called at bind time when a parent image URL is cached, and from the crawl callback right
     * after caching one. The view is shown with a progress placeholder and hidden again if loading
     * fails.
     */
    private void loadParentImage(final ViewHolder holder, final ChatMessage record) {

        holder.ivSrcParent.setVisibility(View.VISIBLE);
        RequestCreator pic = Picasso.get().load(record.getParentImageUrl());
        pic.fit();
        pic.placeholder(R.drawable.progress_animation);
        pic.centerInside();
        pic.into(holder.ivSrcParent, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                holder.ivSrcParent.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Adds bindHolder to the preview callback, so each anonymous callback keeps the holder of the
     * row it was created for.
     */
    private interface HolderCallback extends LinkPreviewCallback {
        void bindHolder(ViewHolder holder);
    }



}
