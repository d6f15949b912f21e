// Stand-in for the platform's label: keeps its text and its tip (a label shows one tip: the last set).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.Tips;

public class Label extends Control {
    private String text;
    private final List<Tips> tips = new ArrayList<>();

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void addTips(Tips tip) {
        tips.clear();
        tips.add(tip);
    }

    public List<Tips> getTips() {
        return tips;
    }

    @Override
    public List<String> render() {
        List<String> lines = new ArrayList<>();
        lines.add(key + " text " + text);
        tips.forEach(t -> lines.add(key + " tip " + t.getContent()));
        return lines;
    }
}
