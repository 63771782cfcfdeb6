package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.types.LabeledValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter to be used for displaying localized names data.
 * 
 * @param <Type> Type of object the list contains. Could me only derivative from {@link LabeledValue} type.
 */
public final class TranslationsExpandableListAdapter<Type extends LabeledValue> extends BaseExpandableListAdapter {
    /**
     * List of localized name objects.
     */
    private final ArrayList<Type> translations;
    /**
     * {@link Context} which is supposed to be used to do service calls.
     */
    private final Context context;
    /**
     * Title to be used for our only group.
     */
    private final String groupTitle;

    /**
     * Creates adapter to be used inside of an expandable list view with a single group.
     * 
     * @param aTranslations Collection of items to be displayed as children
     * @param aContext {@link Context} to be used for service calls.
     * @param aGroupTitle Title to be used for the group this list is associated with
     */
    public TranslationsExpandableListAdapter(List<Type> aTranslations, Context aContext, String aGroupTitle) {
        super();
        // A null list is replaced by an empty one, so the group shows zero children instead of
        // throwing.
        aTranslations = aTranslations != null ? aTranslations : new ArrayList<Type>();
        // The list is copied, so later changes to the caller's list never reach the adapter. The
        // position-based IDs depend on this.
        translations = new ArrayList<Type>(aTranslations);
        context = aContext;
        groupTitle = aGroupTitle;
    }

    /**
     * There is always exactly one group, so groupPosition is ignored throughout and the group ID
     * is the constant 1.
     */
    public final int getGroupCount() {
        return 1;
    }

    public final int getChildrenCount(int groupPosition) {
        return translations.size();
    }

    public final Object getGroup(int groupPosition) {
        return groupTitle;
    }

    public final Object getChild(int groupPosition, int childPosition) {
        return translations.get(childPosition);
    }

    public final long getGroupId(int groupPosition) {
        return 1;
    }

    /**
     * A child ID equals its position. It stays stable only because the copied list is never
     * modified.
     */
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Child ids are their positions and the items in the list do not change.
     */
    public final boolean hasStableIds() {
        return true;
    }

    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Views are inflated only when there is none to recycle. Every field is then rebound, so a
        // recycled row never shows stale text.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.item_translations_group_view, null);
        }
        TextView title = (TextView)convertView.findViewById(R.id.textViewUser);
        title.setText((String)getGroup(groupPosition));

        ImageView expansionHint = (ImageView)convertView.findViewById(R.id.imageViewShowMore);
        // The expansion hint is optional in the group layout.
        if (expansionHint != null) {
            expansionHint.setImageResource(isExpanded ? R.drawable.ic_navigation_expand
                    : R.drawable.ic_navigation_collapse);
        }

        return convertView;
    }

    @SuppressWarnings("unchecked")
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.item_translations_item_view, null);
        }
        // Every element is a Type, and Type extends LabeledValue, so this cast holds.
        LabeledValue item = (LabeledValue)getChild(groupPosition, childPosition);

        TextView language = (TextView)convertView.findViewById(R.id.textViewTranslationLanguage);
        language.setText(item.getLabel());

        TextView name = (TextView)convertView.findViewById(R.id.textViewTranslationName);
        name.setText(item.getValue());

        return convertView;
    }

    /**
     * Child items are not selectable.
     */
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
