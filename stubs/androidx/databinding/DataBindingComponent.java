package androidx.databinding;

/**
 * Stand-in for androidx.databinding.DataBindingComponent (databinding runtime, not served): the
 * binding-adapter component handed to each binding. The project declares no binding adapters, so
 * it has no members.
 */
public interface DataBindingComponent {
}
