/*
 * Drives the activity toolbar button from the app-wide notification counts. The constructor
 * resolves NotificationCountsRepository lazily through Koin's root scope and subscribes to its
 * counts right away. Each change goes to onCountsChanged, which compares it against the last
 * counts kept here, picks a NORMAL, BELL or HEART state for the toolbar item, and plays a rotating
 * bell or a burst of heart bubbles to match. The subscription lasts until release is called.
 */
package app.feed2;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import app.notifications.ui.NotificationCountsRepository;

import com.zentelor.android.R;
import com.zentelor.android.data.models.NotificationsCounts;
import com.zentelor.android.ui.widget.toolbar.ToolbarItem;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;
import kotlin.random.Random;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

public final class NotificationBadge implements KoinComponent {
  private final ToolbarItem.ActivityItem toolbarItem;
  private final FrameLayout toolbarButton;
  /**
   * Holds the last counts seen. Because it starts at all zeros, an initial all-zero update counts
   * as unchanged and leaves the item's state alone.
   */
  private NotificationsCounts counts = new NotificationsCounts(0, 0, 0, 0);
  private final Lazy viewModelLazy;
  private boolean firstUpdate;

  public NotificationBadge(ToolbarItem.ActivityItem toolbarItem, FrameLayout toolbarButton) {
    this.toolbarItem = toolbarItem;
    this.toolbarButton = toolbarButton;
    this.viewModelLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0() {
      @Override
      public final Object invoke() {
        Koin koin = NotificationBadge.this.getKoin();
        return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotificationCountsRepository.class), null, null);
      }
    });
    observeCounts();
  }

  private final void startBellAnimation() {
    Context context = this.toolbarButton.getContext();
    Animation rotateClockwise = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise);
    // Waits 250 ms; with REVERSE and a repeat count of 2, the rotation then plays three times:
    // forward, back, and forward again.
    rotateClockwise.setStartOffset(250L);
    rotateClockwise.setRepeatMode(Animation.REVERSE);
    rotateClockwise.setRepeatCount(2);
    this.toolbarButton.startAnimation(rotateClockwise);
  }

  // Spawns ten dots in the button that drift off randomly while shrinking away.
  private final void showHeartBubbles() {
    int bubbleWidth = 10;
    // Half the measured width serves as both the left and top margin, placing each 10-pixel dot
    // toward the middle; before the button is measured this value is 0.
    int toolbarMidPoint = this.toolbarButton.getMeasuredWidth() / 2;
    int columnCount = 0;
    while (true) {
      columnCount++;
      final View dot = new View(this.toolbarButton.getContext());
      dot.setBackgroundResource(R.drawable.activity_heart_bubble);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bubbleWidth, bubbleWidth);
      params.setMargins(toolbarMidPoint, toolbarMidPoint, 0, 0);
      dot.setLayoutParams(params);
      this.toolbarButton.addView(dot);
      // Each dot moves by a random offset from -50 to 49 on each axis, because nextInt excludes
      // its upper bound, and shrinks to zero over one second; the end action then removes it, so
      // dots don't pile up in the button.
      dot.animate().translationXBy(Random.Default.nextInt(-50, 50)).translationYBy(
              Random.Default.nextInt(-50, 50)).scaleX(0.0f).scaleY(0.0f).setDuration(1000L).withEndAction(
              new Runnable() {
                public final void run() {
                  NotificationBadge.removeBubble(NotificationBadge.this, dot);
                }
              });
      // The counter is increased before this check, so dots are added for counts 1 through 10.
      if (columnCount > 9) {
        return;
      }
    }
  }

  private static final void removeBubble(NotificationBadge badge, View dot) {
    badge.toolbarButton.removeView(dot);
  }

  private final NotificationCountsRepository getViewModel() {
    return (NotificationCountsRepository) this.viewModelLazy.getValue();
  }

  /**
   * Returns true when the change is not worth showing: either both counts are unchanged, or both
   * fell but stay above zero. For example, going from 5 activity and 3 likes to 4 and 2 is
   * ignored, but 4 and 0 is not, because likes reached zero.
   */
  private final boolean isSameCount(NotificationsCounts oldCounts, NotificationsCounts newCounts) {
    if (oldCounts.getUnseenActivityCount() == newCounts.getUnseenActivityCount()
        && oldCounts.getUnseenLikesCount() == newCounts.getUnseenLikesCount()) {
      return true;
    }
    return newCounts.getUnseenActivityCount() > 0
        && oldCounts.getUnseenActivityCount() > newCounts.getUnseenActivityCount()
        && newCounts.getUnseenLikesCount() > 0 && oldCounts.getUnseenLikesCount()
        > newCounts.getUnseenLikesCount();
  }

  private final void observeCounts() {
    // The badge itself is the observer key, which is how release finds and removes this
    // subscription.
    getViewModel().getCounts().addObserver(this,
        newCounts -> NotificationBadge.onCountsChanged(this, newCounts));
  }

  /**
   * Stops following the counts. The repository is app-wide and its observer holds this badge, so
   * without this the badge, its views and their activity outlive the screen.
   */
  public final void release() {
    getViewModel().getCounts().removeObserver(this);
  }

  private static final void onCountsChanged(NotificationBadge badge,
      NotificationsCounts newCounts) {
    NotificationsCounts oldCounts = badge.counts;
    badge.counts = newCounts;
    // The new counts are stored before this check, so the next comparison is made against the
    // latest update even when this one is skipped.
    if (!badge.firstUpdate && badge.isSameCount(oldCounts, newCounts)) {
      return;
    }
    badge.firstUpdate = false;
    int unseenActivityCount = newCounts.getUnseenActivityCount();
    int unseenLikesCount = newCounts.getUnseenLikesCount();
    ToolbarItem.ActivityItem.ActivityState newState = ToolbarItem.ActivityItem.ActivityState.NORMAL;
    // Activity beyond the likes means some non-like activity: 5 activity with 2 likes gives BELL,
    // 3 with 3 gives HEART, and 0 with 0 gives NORMAL.
    if (unseenActivityCount - unseenLikesCount > 0) {
      newState = ToolbarItem.ActivityItem.ActivityState.BELL;
    } else {
      if (newCounts.getUnseenLikesCount() > 0) {
        newState = ToolbarItem.ActivityItem.ActivityState.HEART;
      }
    }
    badge.toolbarItem.setState(newState);
    // The animation runs on every accepted update, not only when the state changes; NORMAL sets
    // the state and plays no animation.
    switch (newState) {
      case BELL:
        badge.startBellAnimation();
        return;
      case HEART:
        badge.showHeartBubbles();
        return;
      default:
        return;
    }
  }

  @Override
  public Koin getKoin() {
    // Delegates to KoinComponent's default implementation, which the lazy repository lookup in the
    // constructor relies on.
    return KoinComponent.DefaultImpls.getKoin(this);
  }
}
