package lorrevel.core.swt.widgets;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Read-only drop-down list; select(int) only shows a choice and fires no Selection.
 */
public class ComboBox extends Combo {

	public ComboBox(Composite parent) {
		// READ_ONLY prevents typing, so only listed items can be chosen.
		super(parent, SWT.READ_ONLY);
	}

	public void setItemList(List<String> items) {
		setItems(items.toArray(new String[0]));
	}

	public int getPreferredHeight() {
		return computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
	}

	@Override
	protected void checkSubclass() {
	}
}
