package lorrevel.musictrans.dialog;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;

/**
 * Files dropped on the header: the first file of the list is opened.
 */
final class FileDropListener extends DropTargetAdapter {

	private MainWindow window;
	private FileTransfer transfer;

	FileDropListener(MainWindow window, FileTransfer transfer) {
		this.window = window;
		this.transfer = transfer;
	}

	/**
	 * Asks for a copy, so the drag source never deletes the dropped file as it would after a move.
	 */
	@Override
	public final void dragEnter(DropTargetEvent event) {
		event.detail = (event.operations & DND.DROP_COPY) != 0 ? DND.DROP_COPY : DND.DROP_NONE;
	}

	@Override
	public final void drop(DropTargetEvent event) {
		// Data of any other type is ignored.
		if (!transfer.isSupportedType(event.currentDataType))
			return;
		String[] files = (String[]) event.data;
		// Only the first of several files is opened; an empty list does nothing.
		if (files != null && files.length > 0)
			window.openFile(files[0]);
	}
}
