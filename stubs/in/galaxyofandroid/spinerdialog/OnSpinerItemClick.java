// Stands in for in.galaxyofandroid.spinerdialog.OnSpinerItemClick (the SpinnerDialog library, not
// served on Maven Central): the item chosen in a SpinnerDialog and its position in the given list.
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
