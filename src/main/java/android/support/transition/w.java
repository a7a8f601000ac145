package android.support.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class w {
    private static u a = new e();
    private static ThreadLocal<WeakReference<android.support.v4.g.a<ViewGroup, ArrayList<u>>>> b = new ThreadLocal();
    private static ArrayList<ViewGroup> c = new ArrayList();

    /**
     * Returns this thread's map. A new empty one is built when none exists or the weak reference
     * has been cleared.
     */
    static android.support.v4.g.a<ViewGroup, ArrayList<u>> a() {
        WeakReference<android.support.v4.g.a<ViewGroup, ArrayList<u>>> runningTransitionsRef = (WeakReference) b.get();
        if (runningTransitionsRef != null && runningTransitionsRef.get() != null) {
            return (android.support.v4.g.a) runningTransitionsRef.get();
        }
        android.support.v4.g.a<ViewGroup, ArrayList<u>> transitions = new android.support.v4.g.a();
        b.set(new WeakReference(transitions));
        return (android.support.v4.g.a) b.get().get();
    }

    private static void b(ViewGroup sceneRoot, u transition) {
        if (transition != null && sceneRoot != null) {
            a sceneListener = new a(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(sceneListener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(sceneListener);
        }
    }

    private static void c(ViewGroup sceneRoot, u transition) {
        ArrayList<u> currentTransitions = (ArrayList) a().get(sceneRoot);
        if (currentTransitions != null && currentTransitions.size() > 0) {
            Iterator it = currentTransitions.iterator();
            while (it.hasNext()) {
                ((u) it.next()).d(sceneRoot);
            }
        }
        if (transition != null) {
            transition.a(sceneRoot, true);
        }
        t scene = t.a(sceneRoot);
        if (scene != null) {
            scene.a();
        }
    }

    public static void a(ViewGroup sceneRoot, u transition) {
        // A root already in c is skipped until its pre-draw or detach callback removes it, so at
        // most one change is pending per root.
        if (!c.contains(sceneRoot) && android.support.v4.view.t.w(sceneRoot)) {
            c.add(sceneRoot);
            u transitionClone = transition == null ? a : transition;
            transitionClone = transitionClone.m();
            // c() runs before t.a(sceneRoot, null), and the listener is added last, after this
            // setup.
            c(sceneRoot, transitionClone);
            t.a(sceneRoot, null);
            b(sceneRoot, transitionClone);
        }
    }

    private static class a implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        u a;
        ViewGroup b;

        a(u transition, ViewGroup sceneRoot) {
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
            ArrayList<u> currentTransitions = (ArrayList) w.a().get(this.b);
            if (currentTransitions != null && currentTransitions.size() > 0) {
                Iterator it = currentTransitions.iterator();
                while (it.hasNext()) {
                    ((u) it.next()).e(this.b);
                }
            }
            this.a.a(true);
        }

        public boolean onPreDraw() {
            a();
            // The detach callback removes the root from c first, so a pre-draw after detach finds
            // nothing pending and lets the frame draw without starting anything.
            if (!w.c.remove(this.b)) {
                return true;
            }
            final android.support.v4.g.a<ViewGroup, ArrayList<u>> map = w.a();
            ArrayList<u> currentTransitions = (ArrayList) map.get(this.b);
            ArrayList<u> previousRunningTransitions = null;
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
            this.a.a(new v() {
                @Override
                public void a(u transition) {
                    ((ArrayList) map.get(a.this.b)).remove(transition);
                }
            });
            this.a.a(this.b, false);
            if (previousRunningTransitions != null) {
                Iterator it = previousRunningTransitions.iterator();
                while (it.hasNext()) {
                    ((u) it.next()).e(this.b);
                }
            }
            this.a.a(this.b);
            return true;
        }
    }
}
