// Stand-in for the platform's form rules; the stand-in's forms declare no rules, so raising does nothing.
package kd.bos.entity.rule;

public class RuleContainer<T> {
    public void raise(RaiseEventSource source, T context) {
    }
}
