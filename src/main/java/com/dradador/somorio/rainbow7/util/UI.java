/*
 * Null-tolerant helpers for building screens. They find a child view by id inside a parent, or
 * take a view directly, and then set a click listener, tag, text, visibility or checked state.
 * Most return the view they touched, or null when the lookup fails, so callers can keep the
 * reference. The text and check helpers act only on the com.rey.material widget types, and any
 * other view is left unchanged. The class also has a short-toast helper and a compact timestamp
 * used in log file names.
 */
package com.dradador.somorio.rainbow7.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rey.material.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UI {
    public static View bindClick(Context context, View relativeView, int id, View.OnClickListener onClickListener) {
        View view = null;
        // The id must be positive, so 0 and View.NO_ID (-1) are skipped and null is returned.
        if (relativeView != null && id > 0) {
            view = relativeView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(onClickListener);
            }
        }
        return view;
    }

    public static void bindClickArray(View.OnClickListener onClickListener, View... views) {
        // A null listener makes this a no-op and leaves existing listeners in place, whereas
        // bindViewClick passes null through and so clears the listener.
        if (views != null && onClickListener != null) {
            for (View v : views) {
                v.setOnClickListener(onClickListener);
            }
        }
    }

    public static View bindViewClick(View view, View.OnClickListener onClickListener) {
        if (view != null) {
            view.setOnClickListener(onClickListener);

        }
        return view;
    }

    public static View bindViewSetTag(View view, Object tag) {
        if (view != null) {
            view.setTag(tag);

        }
        return view;
    }


    public static TextView findTextMetrial(View relativeView, int id, CharSequence charSequence) {
        TextView textView = null;
        if (relativeView != null && id > 0) {
            View view = relativeView.findViewById(id);
            // The match is on the material-library TextView, so a platform TextView with this id
            // gives null. A null charSequence leaves the current text as it is.
            if (view != null && view instanceof TextView) {
                textView = (TextView) view;
                if (charSequence != null) {
                    textView.setText(charSequence);
                }
            }
        }
        return textView;
    }

    public static Button findButton(View relativeView, int id, CharSequence charSequence) {
        Button btn = null;
        if (relativeView != null && id > 0) {
            View view = relativeView.findViewById(id);
            // A null charSequence finds the button without changing its label.
            if (view != null && view instanceof Button) {
                btn = (Button) view;
                if (charSequence != null) {
                    btn.setText(charSequence);
                }
            }
        }
        return btn;
    }


    public static View bindText(Context context, View relativeView, int id, CharSequence charSequence) {
        View view = null;
        if (relativeView != null && id > 0) {
            view = relativeView.findViewById(id);
            if (view != null) {
                // Unlike findTextMetrial, this passes a null charSequence on to setText.
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setText(charSequence);
                }
            }
        }
        return view;
    }

    public static View bindText(View view, CharSequence charSequence) {
        if (view != null) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setText(charSequence);
            } else if (view instanceof Button) {
                Button button = (Button) view;
                button.setText(charSequence);
            }


        }
        return view;
    }

    public static View bindSetVisible(Context context, View relativeView, int id, boolean visible) {
        View view = null;
        if (relativeView != null && id > 0) {
            view = relativeView.findViewById(id);
            if (view != null) {
                // false maps to GONE, not INVISIBLE, so the view also gives up its layout space.
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
        return view;
    }

    public static View bindViewVisible(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
        return view;
    }


    /**
     * Takes a raw View visibility constant, so INVISIBLE is possible here, unlike bindSetVisible.
     */
    public static View bindSetVisibleDirect(Context context, View relativeView, int id, int visible) {
        View view = null;
        if (relativeView != null && id > 0) {
            view = relativeView.findViewById(id);
            if (view != null) {
                view.setVisibility(visible);
            }
        }
        return view;
    }

    public static View bindCompoundButtonCheck(View view, boolean bool) {
        // Other view types, including platform checkboxes, are returned unchanged.
        if (view != null && view instanceof com.rey.material.widget.CompoundButton) {
            com.rey.material.widget.CompoundButton compoundButton = (com.rey.material.widget.CompoundButton) view;
            compoundButton.setChecked(bool);
        }
        return view;
    }

    /**
     * Shows a short toast.
     */
    public static void toast(Context context, String ment) {
        Toast.makeText(context, ment, Toast.LENGTH_SHORT).show();
    }


    /**
     * 获取到  年月日时分秒的当前系统时间
     *
     * @return
     */
    public static String getTimeYYYYMMDDMMSS() {
        String time = "";
        try {
            long cutTime = System.currentTimeMillis();
            Date date = new Date(cutTime);
            // Gives 14 digits on a 24-hour clock in the default time zone, with no separators,
            // which keeps it usable in file names. If formatting throws, the empty string is
            // returned.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            time = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Same as bindViewVisible, but returns nothing.
     */
    public static void setVibility(View view, int vis) {
        if (view != null) {
            view.setVisibility(vis);
        }
    }

}
