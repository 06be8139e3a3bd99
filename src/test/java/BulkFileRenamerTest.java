/*
 * Tests that open the renamer window on the Swing event thread, fill its fields through the
 * component tree, click its buttons and then check the table rows, the files in two temporary
 * folders and the text of each modal dialog. The preview helper types the four text fields, taken
 * in component order as source, destination, search and replace, and then presses the search
 * button. Clicks are queued without waiting for them to finish, so a modal dialog can block the
 * event thread while the test thread polls for it and closes it through answer or choose.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Drives the real window as a user does: fields, buttons, the table, the files on disk and each dialog.
public class BulkFileRenamerTest {
    /**
     * Gives each test a fresh root folder, removed after the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BulkFileRenamer app;
    /**
     * Both are folders under the rule's root; a test may repoint source before calling preview,
     * which reads it then.
     */
    private File source, destination;

    @Before
    public void open() throws Exception {
        source = tmp.newFolder("source");
        destination = tmp.newFolder("destination");
        // The window is built and shown on the event thread, and the test waits for it before
        // looking up any component.
        SwingUtilities.invokeAndWait(() -> {
            app = new BulkFileRenamer();
            app.setVisible(true);
        });
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(app::dispose);
    }

    @Test
    public void browseFillsTheFolderFields() throws Exception {
        // Index 0 and 1 pick the first and second Browse button and the matching text field; both
        // are given the source folder.
        for (int i = 0; i < 2; i++) {
            press("Browse", i);
            choose(source);
            JTextField field = all(app, JTextField.class).get(i);
            // Polled, since the field may be updated only after the chooser has closed.
            await(() -> field.getText().equals(source.getAbsolutePath()));
        }
    }

    @Test
    public void searchAndPreviewListsMatchingFilesWithNewNamesAndPaths() throws Exception {
        // With subfolders on, sub/old_c.txt is found too, yet its new path is expected directly in
        // destination; old_b.pdf is left out by the Text filter and other.txt because it lacks
        // "old".
        File a = file("old_a.txt"), c = file("sub/old_c.txt");
        file("old_b.pdf");
        file("other.txt");
        preview("old", "new", "Text", true);
        assertEquals(Arrays.asList(row(a, "new_a.txt"), row(c, "new_c.txt")), rows());
        preview("old", "new", "Text", false);
        assertEquals(Arrays.asList(row(a, "new_a.txt")), rows());

        // Report_Apr and report_jan both match "Report", so the match ignores case, and only the
        // matched part is replaced; "v1.0" matches v1x0_v1.0.txt but not v1x0.txt, so the dot is
        // literal.
        File apr = file("Report_Apr.txt"), jan = file("report_jan.txt"), v = file("v1x0_v1.0.txt");
        file("v1x0.txt");
        preview("Report", "summary", "All", false);
        assertEquals(Arrays.asList(row(apr, "summary_Apr.txt"), row(jan, "summary_jan.txt")), rows());
        preview("v1.0", "v2", "All", false);
        assertEquals(Arrays.asList(row(v, "v1x0_v2.txt")), rows());
    }

    @Test
    public void searchInAMissingSourceFolderSaysSoAndListsNothing() throws Exception {
        // A child that is never created, so preview types a path that does not exist.
        source = new File(source, "missing");
        preview("a", "b", "All", true);
        assertEquals("Source folder does not exist!", answer(JOptionPane.OK_OPTION));
        assertEquals(0, rows().size());
    }

    @Test
    public void copyPutsEachFileAtItsNewPathAndKeepsTheOld() throws Exception {
        File a = file("old_a.txt"), b = file("old_b.txt");
        preview("old", "new", "All", false);
        press("Copy", 0);
        assertEquals("copy completed. Total files processed: 2", answer(JOptionPane.OK_OPTION));
        assertTrue(a.exists() && b.exists());
        // file() writes each file's name as its content, so reading "old_a.txt" back shows that
        // the bytes were copied.
        assertEquals("old_a.txt", read(new File(destination, "new_a.txt")));
        assertEquals("old_b.txt", read(new File(destination, "new_b.txt")));
        await(() -> one(JProgressBar.class).getValue() == 100);
    }

    @Test
    public void copyReportsAFileThatIsGoneAndCountsTheRest() throws Exception {
        file("old_a.txt");
        File b = file("old_b.txt");
        preview("old", "new", "All", false);
        // Removed after the preview so the table still lists it and the copy fails for that row
        // only: its error dialog comes first, then a summary that counts only the other file.
        assertTrue(b.delete());
        press("Copy", 0);
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Error performing action: "));
        assertEquals("copy completed. Total files processed: 1", answer(JOptionPane.OK_OPTION));
        assertEquals(Arrays.asList("new_a.txt"), Arrays.asList(destination.list()));
    }

    @Test
    public void copyWithoutADestinationFolderWritesNothing() throws Exception {
        file("old_a.txt");
        preview("old", "new", "All", false);
        // Cleared after the preview, so the table is full but no destination is given.
        SwingUtilities.invokeAndWait(() -> all(app, JTextField.class).get(1).setText(""));
        press("Copy", 0);
        assertEquals("Please select a destination folder!", answer(JOptionPane.OK_OPTION));
        assertEquals(0, destination.list().length);
    }

    @Test
    public void moveTakesEachFileToItsNewPath() throws Exception {
        File a = file("old_a.txt");
        preview("old", "new", "All", false);
        press("Move", 0);
        assertEquals("move completed. Total files processed: 1", answer(JOptionPane.OK_OPTION));
        assertFalse(a.exists());
        assertEquals("old_a.txt", read(new File(destination, "new_a.txt")));
    }

    @Test
    public void renameAndCopyCopiesEachFileUnderItsNewName() throws Exception {
        File a = file("old_a.txt");
        preview("old", "new", "All", false);
        press("Rename and Copy", 0);
        assertEquals("renameAndCopy completed. Total files processed: 1", answer(JOptionPane.OK_OPTION));
        assertTrue(a.exists());
        assertEquals("old_a.txt", read(new File(destination, "new_a.txt")));
    }

    @Test
    public void deleteAsksFirstAndReportsFilesItCouldNotDelete() throws Exception {
        File a = file("old_a.txt"), b = file("old_b.txt");
        preview("old", "new", "All", false);
        press("Delete", 0);
        // Answering no must leave both files; b is then removed behind the window's back so the
        // second delete fails for it.
        assertEquals("Are you sure you want to delete these files?", answer(JOptionPane.NO_OPTION));
        assertTrue(a.exists() && b.exists());
        assertTrue(b.delete());
        press("Delete", 0);
        assertEquals("Are you sure you want to delete these files?", answer(JOptionPane.YES_OPTION));
        assertEquals("Error deleting file: " + b.getAbsolutePath(), answer(JOptionPane.OK_OPTION));
        assertEquals("Delete completed. Total files deleted: 1", answer(JOptionPane.OK_OPTION));
        assertFalse(a.exists());
    }

    @Test
    public void exportWritesTheTableToTheChosenFile() throws Exception {
        // The CSV goes in the root, outside both folders, so it cannot turn up in a search.
        File a = file("old_a.txt"), csv = new File(tmp.getRoot(), "table.csv");
        preview("old", "new", "All", false);
        press("Export to CSV", 0);
        choose(csv);
        assertEquals("Table data exported successfully!", answer(JOptionPane.OK_OPTION));
        // Polled, since the file may be written after the dialog appears.
        await(() -> csv.length() > 0);
        // Every line, the header included, ends in a trailing comma.
        assertEquals(Arrays.asList("Current File Name,Current Path,New File Name,New Path,", row(a, "new_a.txt") + ","),
                Files.readAllLines(csv.toPath()));
    }

    /**
     * Creates parent folders for names such as sub/old_c.txt and writes the name as the content.
     */
    private File file(String name) throws IOException {
        File f = new File(source, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), name.getBytes());
        return f;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /**
     * Builds an expected row in the same shape rows() produces: name, absolute old path, new name,
     * and that name placed directly in destination.
     */
    private String row(File f, String newName) {
        return String.join(",", f.getName(), f.getAbsolutePath(), newName, new File(destination, newName).getAbsolutePath());
    }

    /**
     * Rows are sorted so the comparison does not depend on the order the search found the files
     * in.
     */
    private List<String> rows() {
        JTable table = one(JTable.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getRowCount(); i++) {
            rows.add(String.join(",", (String) table.getValueAt(i, 0), (String) table.getValueAt(i, 1),
                    (String) table.getValueAt(i, 2), (String) table.getValueAt(i, 3)));
        }
        Collections.sort(rows);
        return rows;
    }

    private void preview(String search, String replace, String type, boolean subfolders) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = all(app, JTextField.class);
            fields.get(0).setText(source.getPath());
            fields.get(1).setText(destination.getPath());
            fields.get(2).setText(search);
            fields.get(3).setText(replace);
            // A non-editable combo box ignores an item that is not in its list, so type must match
            // an entry exactly.
            one(JComboBox.class).setSelectedItem(type);
            one(JCheckBox.class).setSelected(subfolders);
        });
        press("Search and Preview", 0);
    }

    // Clicks the n-th button with this text; a modal dialog it opens stays open for answer() or choose().
    private void press(String text, int n) throws Exception {
        List<JButton> buttons = all(app, JButton.class);
        // Only buttons with exactly this text are kept, so n counts among them alone.
        buttons.removeIf(b -> !b.getText().equals(text));
        // invokeLater, because a click that opens a modal dialog blocks inside the event thread,
        // and invokeAndWait would then never return.
        SwingUtilities.invokeLater(buttons.get(n)::doClick);
        // Runs either after the click has finished or inside the modal dialog's own event loop, so
        // either way the click has started before the test goes on.
        SwingUtilities.invokeAndWait(() -> { });
    }

    // Answers the showing message or confirm dialog and returns its message.
    private String answer(int option) throws Exception {
        JOptionPane pane = inDialog(JOptionPane.class);
        // Read before closing, while the dialog is still showing.
        String message = pane.getMessage().toString();
        // Setting the value closes the dialog and returns this option to the code that showed it.
        SwingUtilities.invokeAndWait(() -> pane.setValue(option));
        return message;
    }

    /**
     * Selects the file and approves it as if the user had pressed the approve button.
     */
    private void choose(File file) throws Exception {
        JFileChooser chooser = inDialog(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /**
     * Scans every showing JDialog and returns the first component of the type, in window order.
     */
    private <T extends Component> T inDialog(Class<T> type) throws InterruptedException {
        List<T> found = new ArrayList<>();
        await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    found.addAll(all(w, type));
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /**
     * Checks up to 500 times, 20 ms apart, roughly ten seconds in all; the final check asserts, so
     * a timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private <T extends Component> T one(Class<T> type) {
        return all(app, type).get(0);
    }

    /**
     * Depth first, adding a component before its children, so indexes follow the order of the
     * component tree.
     */
    private static <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }
}
