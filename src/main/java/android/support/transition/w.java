/*
 * Defers a transition on a view group until its next pre-draw. beginDelayedTransition pauses the
 * transitions already running on the root and captures start values on a clone of the given or
 * default transition. It then exits the root's current scene and registers a MultiListener. On the
 * root's next pre-draw, the listener records the clone in a per-thread map of running transitions,
 * captures end values, resumes the paused ones and plays the clone. If the root detaches first, it
 * resumes them and clears the captured values instead; the static pendingTransitions list links
 * the two steps.
 */
package android.support.transition;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class w {
    /**
     * Used when beginDelayedTransition gets a null transition; it is cloned there, so this shared
     * instance itself is never captured into or played.
     */
    private static Transition defaultTransition = new AutoTransition();
    /**
     * Per-thread map from a scene root to the transitions started on it; the map is held only
     * weakly, so once nothing else references it the collector may drop it and
     * getRunningTransitions builds an empty one.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitions = new ThreadLocal<>();
    /**
     * Roots whose change has begun but has not yet played or been dropped; beginDelayedTransition
     * adds a root and the listener's pre-draw or detach callback removes it.
     */
    private static ArrayList<ViewGroup> pendingTransitions = new ArrayList<>();

    /**
     * Returns this thread's map, creating, storing and returning an empty one when none was stored
     * or the weak reference was cleared.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitionsRef = runningTransitions.get();
        if (runningTransitionsRef != null && runningTransitionsRef.get() != null) {
            return runningTransitionsRef.get();
        }
        ArrayMap<ViewGroup, ArrayList<Transition>> transitions = new ArrayMap<>();
        runningTransitions.set(new WeakReference<>(transitions));
        // The local transitions still holds the map strongly, so reading it back through the new
        // reference cannot yield null here.
        return runningTransitions.get().get();
    }

    /**
     * Does nothing when either argument is null; otherwise one listener object is registered for
     * both attach-state and pre-draw events on the root.
     */
    private static void sceneChangeRunTransition(ViewGroup sceneRoot, Transition transition) {
        if (transition != null && sceneRoot != null) {
            MultiListener sceneListener = new MultiListener(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(sceneListener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(sceneListener);
        }
    }

    private static void sceneChangeSetup(ViewGroup sceneRoot, Transition transition) {
        // Each transition already recorded as running on this root is paused before start values
        // are captured; onPreDraw or onViewDetachedFromWindow resumes them later.
        ArrayList<Transition> currentTransitions = getRunningTransitions().get(sceneRoot);
        if (currentTransitions != null && currentTransitions.size() > 0) {
            Iterator<Transition> it = currentTransitions.iterator();
            while (it.hasNext()) {
                it.next().pause(sceneRoot);
            }
        }
        if (transition != null) {
            // true selects start values; onPreDraw later calls captureValues with false for end
            // values.
            transition.captureValues(sceneRoot, true);
        }
        Scene scene = Scene.getCurrentScene(sceneRoot);
        if (scene != null) {
            scene.exit();
        }
    }

    /**
     * A root that has not been laid out yet is skipped as well, and the call then does nothing; a
     * null transition falls back to defaultTransition.
     */
    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        // A root already in pendingTransitions is skipped until its pre-draw or detach callback
        // removes it, so at most one change is pending per root.
        if (!pendingTransitions.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            pendingTransitions.add(sceneRoot);
            Transition transitionClone = transition == null ? defaultTransition : transition;
            // The clone, not the caller's object, is what gets captured into, stored in the
            // running map and played.
            transitionClone = transitionClone.clone();
            // sceneChangeSetup runs before Scene.setCurrentScene(sceneRoot, null), and the listener
            // is added last, after this setup.
            sceneChangeSetup(sceneRoot, transitionClone);
            Scene.setCurrentScene(sceneRoot, null);
            sceneChangeRunTransition(sceneRoot, transitionClone);
        }
    }

    private static class MultiListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        Transition transition;
        ViewGroup sceneRoot;

        MultiListener(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        /**
         * Both callbacks that do work call this first, so after either one runs, neither can fire
         * again for this listener.
         */
        private void removeListeners() {
            this.sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            this.sceneRoot.removeOnAttachStateChangeListener(this);
        }

        public void onViewAttachedToWindow(View v) {
        }

        /**
         * Runs when the root leaves the window before its pre-draw: the clone is never played, the
         * paused transitions are resumed and the clone's start values (true) are cleared.
         */
        public void onViewDetachedFromWindow(View v) {
            removeListeners();
            pendingTransitions.remove(this.sceneRoot);
            ArrayList<Transition> currentTransitions = getRunningTransitions().get(this.sceneRoot);
            if (currentTransitions != null && currentTransitions.size() > 0) {
                Iterator<Transition> it = currentTransitions.iterator();
                while (it.hasNext()) {
                    it.next().resume(this.sceneRoot);
                }
            }
            this.transition.clearValues(true);
        }

        public boolean onPreDraw() {
            removeListeners();
            // The detach callback removes the root from pendingTransitions first, so a pre-draw
            // after detach finds nothing pending and lets the frame draw without starting anything.
            if (!pendingTransitions.remove(this.sceneRoot)) {
                return true;
            }
            // Kept in a final local so the end listener below removes the transition from this
            // same map.
            final ArrayMap<ViewGroup, ArrayList<Transition>> map = getRunningTransitions();
            ArrayList<Transition> currentTransitions = map.get(this.sceneRoot);
            ArrayList<Transition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<>();
                map.put(this.sceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // The copy is taken before this.transition is added, so the resume calls below
                // reach only the transitions that were already running.
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }
            currentTransitions.add(this.transition);
            // When this transition ends, the listener adapter removes it from the root's list, so
            // finished ones don't stay in the map.
            this.transition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    map.get(MultiListener.this.sceneRoot).remove(transition);
                }
            });
            // End values (false) are captured here, after the change has been laid out and before
            // this frame draws.
            this.transition.captureValues(this.sceneRoot, false);
            if (previousRunningTransitions != null) {
                Iterator<Transition> it = previousRunningTransitions.iterator();
                while (it.hasNext()) {
                    it.next().resume(this.sceneRoot);
                }
            }
            // Returning true lets the pending frame draw; the listener is already removed, so this
            // runs at most once per beginDelayedTransition call.
            this.transition.playTransition(this.sceneRoot);
            return true;
        }
    }
}
