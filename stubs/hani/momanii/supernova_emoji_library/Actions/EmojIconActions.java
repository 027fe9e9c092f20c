/*
 * Stand-in for the SuperNova emoji keyboard library: the emoji button opens a small panel of emoji
 * under it and shows the keyboard icon; a picked emoji goes into the text field at the cursor; a
 * second tap closes the panel and shows the smiley again.
 */
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D",
            "\uD83D\uDE09", "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDC4D", "\u2764\uFE0F"};

    private final Context context;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private final int iconPressedColor;
    private final int backgroundColor;
    private int keyboardIcon;
    private int smileyIcon;
    private PopupWindow panel;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText,
                           ImageView emojiButton, String iconPressedColor, String tabsColor,
                           String backgroundColor) {
        this.context = context;
        this.editText = editText;
        this.emojiButton = emojiButton;
        this.iconPressedColor = Color.parseColor(iconPressedColor);
        this.backgroundColor = Color.parseColor(backgroundColor);
    }

    public void setIconsIds(int keyboardIcon, int smileyIcon) {
        this.keyboardIcon = keyboardIcon;
        this.smileyIcon = smileyIcon;
    }

    public void ShowEmojIcon() {
        emojiButton.setImageResource(smileyIcon);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panel != null && panel.isShowing()) {
                    panel.dismiss();
                } else {
                    showPanel();
                }
            }
        });
    }

    private void showPanel() {
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(backgroundColor);
        for (final String emoji : EMOJI) {
            TextView key = new TextView(context);
            key.setText(emoji);
            key.setTextSize(28);
            key.setTextColor(iconPressedColor);
            key.setPadding(12, 12, 12, 12);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insert(editText, emoji);
                }
            });
            row.addView(key);
        }
        HorizontalScrollView content = new HorizontalScrollView(context);
        content.addView(row);
        panel = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        panel.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                emojiButton.setImageResource(smileyIcon);
            }
        });
        panel.showAsDropDown(emojiButton);
        emojiButton.setImageResource(keyboardIcon);
    }

    private static void insert(EditText editText, String emoji) {
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
    }
}
