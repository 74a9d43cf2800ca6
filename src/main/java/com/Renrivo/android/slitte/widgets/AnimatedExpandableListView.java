/*
 * Expands and collapses the groups of an expandable list with a height animation. The
 * WithAnimation methods mark the group's GroupInfo as animating before the list asks for children,
 * so the adapter reports one dummy child of its own view type. getChildView measures the real
 * child views once, hands them to a DummyView, and starts a HeightAnimation that writes each
 * frame's height into the shared GroupInfo and the dummy's layout params. When the animation ends,
 * the listener clears that state, collapses the group if it was shrinking, and notifies the
 * adapter so the real rows come back.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;

/**
 * An ExpandableListView whose groups can open and close with a height animation. While a group
 * animates, its adapter (an AnimatedExpandableListAdapter) shows one stand-in row that draws the
 * group's real children and grows or shrinks to their height; afterwards the real rows return.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Milliseconds, as setDuration takes them.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Null when the adapter is not an AnimatedExpandableListAdapter; the WithAnimation methods
     * then expand or collapse without animating.
     */
    private AnimatedExpandableListAdapter m_adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);

        if (adapter instanceof AnimatedExpandableListAdapter) {
            m_adapter = (AnimatedExpandableListAdapter) adapter;
            // Back reference the end-of-animation listener uses to call collapseGroup on this
            // list.
            m_adapter.m_parent = this;
        } else {
            m_adapter = null;
        }
    }

    /**
     * Expands the group, animated unless its row is not shown or sits at the bottom edge, where
     * the children would open out of sight anyway.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        if (m_adapter != null && isGroupRowAboveBottom(groupPos)) {
            // Must come before expandGroup, so the child count the list reads during expansion is
            // already the single dummy row.
            m_adapter.startAnimation(groupPos, true);
        }

        // Expands whether or not an animation was set up, and returns expandGroup's result.
        return expandGroup(groupPos);
    }

    /**
     * Collapses the group, animated unless its row is not shown or sits at the bottom edge; an
     * animated collapse takes effect when the animation ends.
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        // With no animated adapter, a group that is not expanded, or a row that is off screen or
        // at the bottom edge, the group collapses at once.
        if (m_adapter == null || !isGroupExpanded(groupPos) || !isGroupRowAboveBottom(groupPos)) {
            return collapseGroup(groupPos);
        }

        // The group stays expanded for now; notifyDataSetChanged rebuilds the rows so the dummy
        // appears and shrinks, and returns true whatever the later collapse gives.
        m_adapter.startAnimation(groupPos, false);
        m_adapter.notifyDataSetChanged();
        return true;
    }

    private boolean isGroupRowAboveBottom(int groupPos) {
        int flatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        // Turns the flat position into an index among the attached row views; e.g. flat position 7
        // with first visible 4 gives child 3.
        int childIndex = flatPos - getFirstVisiblePosition();

        // -1 means the group has no flat position; an index outside the attached rows means its
        // row is not on screen.
        if (flatPos == -1 || childIndex < 0 || childIndex >= getChildCount()) {
            return false;
        }

        // True only when the row's bottom lies strictly above the bottom padding edge.
        return getChildAt(childIndex).getBottom() < getHeight() - getPaddingBottom();
    }

    /**
     * Adapter for an AnimatedExpandableListView: subclasses give their children through
     * getRealChildrenCount and getRealChildView instead of getChildrenCount and getChildView.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * The two type ids keep recycled rows apart, so a real child view is not handed back as a
         * dummy row or the other way round.
         */
        private static final int CHILD_TYPE_REAL = 0;
        private static final int CHILD_TYPE_DUMMY = 1;

        /**
         * Keyed by group position; entries are created on first lookup and kept.
         */
        private final SparseArray<GroupInfo> m_groupInfo = new SparseArray<>();
        private AnimatedExpandableListView m_parent;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * Creates the entry on demand, so callers never receive null.
         */
        private GroupInfo getGroupInfo(int groupPosition) {
            GroupInfo info = m_groupInfo.get(groupPosition);

            if (info == null) {
                info = new GroupInfo();
                m_groupInfo.put(groupPosition, info);
            }

            return info;
        }

        /**
         * Only sets flags; the views and the animation are built later in getChildView, which sees
         * dummyHeight still at -1.
         */
        private void startAnimation(int groupPosition, boolean expanding) {
            GroupInfo info = getGroupInfo(groupPosition);
            info.animating = true;
            info.expanding = expanding;
        }

        private void stopAnimation(int groupPosition) {
            GroupInfo info = getGroupInfo(groupPosition);
            info.animating = false;
            // -1 makes the next animation of this group measure its children again.
            info.dummyHeight = -1;
            info.views.clear();
            info.animation = null;
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            return getGroupInfo(groupPosition).animating ? CHILD_TYPE_DUMMY : CHILD_TYPE_REAL;
        }

        @Override
        public final int getChildTypeCount() {
            return 2;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // One dummy row stands for all children while the group animates.
            return getGroupInfo(groupPosition).animating ? 1 : getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final GroupInfo info = getGroupInfo(groupPosition);

            if (!info.animating) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }

            if (info.dummyHeight == -1) {
                // Lays out the real children once per animation, as far as the list can show them.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                // Measuring stops once the summed height reaches the list's height: with an
                // 800-pixel list and 300-pixel children, three are measured (0, 300, 600 are below
                // 800) and the total is 900.
                int totalHeight = 0;
                int count = getRealChildrenCount(groupPosition);

                info.views.clear();

                for (int i = 0; i < count && totalHeight < parent.getHeight(); i++) {
                    // A null convertView gives a fresh view for each child, kept in info.views
                    // rather than recycled by the list.
                    View child = getRealChildView(groupPosition, i, i == count - 1, null, parent);
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    // A fixed layout height is used exactly; otherwise the child is measured
                    // unbounded, to its content height.
                    int heightSpec = params != null && params.height > 0
                            ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                    child.measure(widthSpec, heightSpec);
                    // Laid out at the origin; DummyView shifts the canvas itself between children.
                    child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                    totalHeight += child.getMeasuredHeight();
                    info.views.add(child);
                }

                // Expanding grows from 0 to the total, collapsing shrinks from the total to 0;
                // e.g. 0 to 900 in the case above.
                info.dummyHeight = info.expanding ? 0 : totalHeight;
                info.animation = new HeightAnimation(info.dummyHeight, info.expanding ? totalHeight : 0, info);
                info.animation.setDuration(ANIMATION_DURATION);
                info.animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        boolean expanding = info.expanding;
                        stopAnimation(groupPosition);

                        // The real collapse happens only now, after the dummy has shrunk to height
                        // 0.
                        if (!expanding && m_parent != null) {
                            m_parent.collapseGroup(groupPosition);
                        }

                        // animating is now false, so the list reloads the real child count and
                        // views.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            // A recycled view is reused only if it is a DummyView; the separate view type makes
            // that the usual case.
            DummyView dummyView = convertView instanceof DummyView ? (DummyView) convertView : new DummyView(parent.getContext());
            // The same list object as info.views, so stopAnimation's clear also empties what this
            // dummy draws.
            dummyView.m_views = info.views;
            // Uses the height reached so far, so rebinding mid-animation does not jump back to the
            // start height.
            dummyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, info.dummyHeight));

            // Starts the animation once per view; later layouts binding the same view leave it
            // running, while a different view gets the animation moved to it and restarted.
            if (dummyView.getAnimation() != info.animation) {
                info.animation.setView(dummyView);
                dummyView.startAnimation(info.animation);
            }

            return dummyView;
        }
    }

    /**
     * State one group's animation shares between the adapter, its listener and HeightAnimation;
     * dummyHeight -1 means not yet measured.
     */
    private static class GroupInfo {
        boolean animating = false;
        boolean expanding = false;
        int dummyHeight = -1;
        ArrayList<View> views = new ArrayList<>();
        HeightAnimation animation;
    }

    /**
     * The stand-in row: draws the given views one below the other, cut at its own height.
     */
    private static class DummyView extends View {

        ArrayList<View> m_views = new ArrayList<>();

        DummyView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // Clipping to the current height shows only the top part of the children while the row
            // is short.
            canvas.clipRect(0, 0, getWidth(), getHeight());

            for (View view : m_views) {
                view.draw(canvas);
                // Moves down by each child's measured height, so children stack in order.
                canvas.translate(0, view.getMeasuredHeight());
            }

            canvas.restore();
        }
    }

    /**
     * Moves the stand-in row's height from one value to another.
     */
    private static class HeightAnimation extends Animation {

        /**
         * Set through setView before the animation starts; applyTransformation uses it each frame.
         */
        private View m_view;
        private final int m_fromHeight;
        private final int m_delta;
        private final GroupInfo m_info;

        HeightAnimation(int fromHeight, int toHeight, GroupInfo info) {
            m_fromHeight = fromHeight;
            // Negative when collapsing: 900 to 0 gives -900, so at time 0.5 the height is 900 -
            // 450 = 450.
            m_delta = toHeight - fromHeight;
            m_info = info;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // A last frame can come after the end, when the group may already animate anew.
            if (m_info.animation != this) {
                return;
            }

            // The int cast truncates mid-animation heights; the last frame sets the exact target
            // instead.
            if (interpolatedTime < 1f) {
                m_info.dummyHeight = m_fromHeight + (int) (m_delta * interpolatedTime);
            } else {
                m_info.dummyHeight = m_fromHeight + m_delta;
            }

            // Needs the layout params set in getChildView; requestLayout makes the list lay out
            // the row at its new height each frame.
            m_view.getLayoutParams().height = m_info.dummyHeight;
            m_view.requestLayout();
        }

        void setView(View view) {
            m_view = view;
        }
    }
}
