package app.model;

public interface ChangeListener {
    void changed();

    void reset();
}
