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
    private static Transition a = new AutoTransition();
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> b = new ThreadLocal();
    private static ArrayList<ViewGroup> c = new ArrayList();

    /**
     * Returns this thread's map. A new empty one is built when none exists or the weak reference
     * has been cleared.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> a() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitionsRef = (WeakReference) b.get();
        if (runningTransitionsRef != null && runningTransitionsRef.get() != null) {
            return (ArrayMap) runningTransitionsRef.get();
        }
        ArrayMap<ViewGroup, ArrayList<Transition>> transitions = new ArrayMap();
        b.set(new WeakReference(transitions));
        return (ArrayMap) b.get().get();
    }

    private static void b(ViewGroup sceneRoot, Transition transition) {
        if (transition != null && sceneRoot != null) {
            a sceneListener = new a(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(sceneListener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(sceneListener);
        }
    }

    private static void c(ViewGroup sceneRoot, Transition transition) {
        ArrayList<Transition> currentTransitions = (ArrayList) a().get(sceneRoot);
        if (currentTransitions != null && currentTransitions.size() > 0) {
            Iterator it = currentTransitions.iterator();
            while (it.hasNext()) {
                ((Transition) it.next()).pause(sceneRoot);
            }
        }
        if (transition != null) {
            transition.captureValues(sceneRoot, true);
        }
        Scene scene = Scene.getCurrentScene(sceneRoot);
        if (scene != null) {
            scene.exit();
        }
    }

    public static void a(ViewGroup sceneRoot, Transition transition) {
        // A root already in c is skipped until its pre-draw or detach callback removes it, so at
        // most one change is pending per root.
        if (!c.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            c.add(sceneRoot);
            Transition transitionClone = transition == null ? a : transition;
            transitionClone = transitionClone.clone();
            // c() runs before Scene.setCurrentScene(sceneRoot, null), and the listener is added
            // last, after this setup.
            c(sceneRoot, transitionClone);
            Scene.setCurrentScene(sceneRoot, null);
            b(sceneRoot, transitionClone);
        }
    }

    private static class a implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        Transition a;
        ViewGroup b;

        a(Transition transition, ViewGroup sceneRoot) {
            this.a = transition;
            this.b = sceneRoot;
        }

        /**
         * Both registrations are dropped so the listener reacts only once.
         */
        private void a() {
            this.b.getViewTreeObserver().removeOnPreDrawListener(this);
            this.b.removeOnAttachStateChangeListener(this);
        }

        public void onViewAttachedToWindow(View v) {
        }

        public void onViewDetachedFromWindow(View v) {
            a();
            w.c.remove(this.b);
            ArrayList<Transition> currentTransitions = (ArrayList) w.a().get(this.b);
            if (currentTransitions != null && currentTransitions.size() > 0) {
                Iterator it = currentTransitions.iterator();
                while (it.hasNext()) {
                    ((Transition) it.next()).resume(this.b);
                }
            }
            this.a.clearValues(true);
        }

        public boolean onPreDraw() {
            a();
            // The detach callback removes the root from c first, so a pre-draw after detach finds
            // nothing pending and lets the frame draw without starting anything.
            if (!w.c.remove(this.b)) {
                return true;
            }
            final ArrayMap<ViewGroup, ArrayList<Transition>> map = w.a();
            ArrayList<Transition> currentTransitions = (ArrayList) map.get(this.b);
            ArrayList<Transition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList();
                map.put(this.b, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // The copy is taken before this.a is added, so the e() calls below reach only the
                // transitions that were already running.
                previousRunningTransitions = new ArrayList(currentTransitions);
            }
            currentTransitions.add(this.a);
            // When this transition calls back through v, it is removed from the root's list, so
            // finished ones don't stay in the map.
            this.a.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    ((ArrayList) map.get(a.this.b)).remove(transition);
                }
            });
            this.a.captureValues(this.b, false);
            if (previousRunningTransitions != null) {
                Iterator it = previousRunningTransitions.iterator();
                while (it.hasNext()) {
                    ((Transition) it.next()).resume(this.b);
                }
            }
            this.a.playTransition(this.b);
            return true;
        }
    }
}
