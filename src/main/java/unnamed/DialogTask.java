package unnamed;

import java.util.ArrayDeque;

/** A dialog waiting its turn in a Queue: run() shows it, dismiss() takes it down. */
public class DialogTask {
    final Callback callback;

    public DialogTask(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void run();

        void dismiss();
    }

    /** Shows one task at a time; the shown dialog calls showNext() when it closes. */
    public static class Queue {
        private final ArrayDeque<DialogTask> tasks = new ArrayDeque<>();
        private DialogTask current;

        public void add(DialogTask task) {
            tasks.add(task);
            if (current == null) {
                showNext();
            }
        }

        public void showNext() {
            current = tasks.poll();
            if (current != null) {
                current.callback.run();
            }
        }

        /** Drops the waiting tasks and takes down the shown one. */
        public void clear() {
            tasks.clear();
            DialogTask shown = current;
            current = null;
            if (shown != null) {
                shown.callback.dismiss();
            }
        }
    }
}
