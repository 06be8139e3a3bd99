/*
 * Swing window that lists files in a source folder whose names contain a search string and match a
 * chosen file type, and previews each new name and its target path in a destination folder. The
 * table model is the shared state: searchAndPreview clears and fills it, and the copy, move,
 * delete and export handlers read it row by row. Copy, move and delete run on SwingWorker threads
 * and publish progress percentages to the progress bar. A preview must run first, because every
 * action works only on the rows the table holds at that moment.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

/**
 * The frame owns the input fields and the table model, and the constructor wires every button to
 * its handler.
 */
public class BulkFileRenamer extends JFrame {
    private JTextField sourceField, destinationField, searchText, replaceText;
    private JTable fileTable;
    /**
     * Each row holds four strings: the original name, the original absolute path, the new name and
     * the new absolute path. performAction reads columns 1 and 3, and performDeleteAction reads
     * column 1.
     */
    private DefaultTableModel tableModel;
    private JProgressBar progressBar;
    private JCheckBox includeSubfoldersCheckBox;
    private JComboBox<String> fileTypeComboBox;

    public BulkFileRenamer() {
        setTitle("File Manager v1.0");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        setLayout(new GridBagLayout());

        // One constraints object is reused for every component, so any field not reset before an
        // add keeps its previous value. For example, gridy carries across a row, and weighty stays
        // 0 until the table sets it.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 5, 5);

        // The grid has six columns, 0 to 5: labels go in column 0, fields span columns 1 to 4, and
        // buttons go in column 5.
        JLabel sourceLabel = new JLabel("Source Folder:");
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 0.1;
        add(sourceLabel, gbc);

        sourceField = new JTextField();
        gbc.gridx = 1;
        gbc.gridwidth = 4;
        gbc.weightx = 0.7;
        add(sourceField, gbc);

        JButton browseSourceButton = new JButton("Browse");
        gbc.gridx = 5;
        gbc.gridwidth = 1;
        gbc.weightx = 0.2;
        add(browseSourceButton, gbc);

        JLabel destinationLabel = new JLabel("Destination Folder:");
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0.1;
        add(destinationLabel, gbc);

        destinationField = new JTextField();
        gbc.gridx = 1;
        gbc.gridwidth = 4;
        gbc.weightx = 0.7;
        add(destinationField, gbc);

        JButton browseDestinationButton = new JButton("Browse");
        gbc.gridx = 5;
        gbc.gridwidth = 1;
        gbc.weightx = 0.2;
        add(browseDestinationButton, gbc);

        JLabel searchLabel = new JLabel("Search Text:");
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 0.1;
        add(searchLabel, gbc);

        searchText = new JTextField();
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 0.35;
        add(searchText, gbc);

        JLabel replaceLabel = new JLabel("Replace With:");
        gbc.gridx = 3;
        gbc.gridwidth = 1;
        gbc.weightx = 0.1;
        add(replaceLabel, gbc);

        replaceText = new JTextField();
        gbc.gridx = 4;
        gbc.gridwidth = 1;
        gbc.weightx = 0.35;
        add(replaceText, gbc);

        JButton searchAndPreviewButton = new JButton("Search and Preview");
        gbc.gridx = 5;
        gbc.gridwidth = 1;
        gbc.weightx = 0.2;
        add(searchAndPreviewButton, gbc);

        JLabel fileTypeLabel = new JLabel("File Type:");
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.weightx = 0.1;
        add(fileTypeLabel, gbc);

        // These labels must match the case strings in isFileTypeMatch exactly, or its default
        // branch rejects every file.
        String[] fileTypes = {"All", "PDF", "Excel", "Text", "Word", "PowerPoint", "Image", "Video", "Audio", "Compressed", "HTML"};
        fileTypeComboBox = new JComboBox<>(fileTypes);
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 0.7;
        add(fileTypeComboBox, gbc);

        includeSubfoldersCheckBox = new JCheckBox("Include Subfolders");
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.gridwidth = 4;
        gbc.weightx = 0.7;
        add(includeSubfoldersCheckBox, gbc);

        String[] columnNames = {"Current File Name", "Current Path", "New File Name", "New Path"};
        tableModel = new DefaultTableModel(columnNames, 0);
        fileTable = new JTable(tableModel);
        JScrollPane scrollPane = new JScrollPane(fileTable);
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 6;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        // weighty 1 makes the table the only row that takes extra vertical space; the rows below
        // reset it to 0.
        gbc.weighty = 1;
        add(scrollPane, gbc);

        JPanel buttonPanel = new JPanel(new GridLayout(1, 5, 10, 10));
        JButton copyButton = new JButton("Copy");
        JButton moveButton = new JButton("Move");
        JButton renameAndCopyButton = new JButton("Rename and Copy");
        JButton deleteButton = new JButton("Delete");
        JButton exportButton = new JButton("Export to CSV");

        buttonPanel.add(copyButton);
        buttonPanel.add(moveButton);
        buttonPanel.add(renameAndCopyButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(exportButton);

        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 6;
        gbc.weightx = 1;
        gbc.weighty = 0;
        add(buttonPanel, gbc);

        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        // gridx is still 0 from the button panel, so the bar starts at the first column and spans
        // all six.
        gbc.gridy = 7;
        gbc.gridwidth = 6;
        gbc.weightx = 1;
        gbc.weighty = 0;
        add(progressBar, gbc);

        browseSourceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectFolder(sourceField);
            }
        });

        browseDestinationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectFolder(destinationField);
            }
        });

        searchAndPreviewButton.addActionListener(e -> searchAndPreview());
        copyButton.addActionListener(e -> performAction("copy"));
        moveButton.addActionListener(e -> performAction("move"));
        renameAndCopyButton.addActionListener(e -> performAction("renameAndCopy"));
        deleteButton.addActionListener(e -> performDeleteAction());
        exportButton.addActionListener(e -> exportTableToCSV());
    }

    /**
     * Writes the chosen directory's absolute path into the given field; cancelling leaves the
     * field unchanged.
     */
    private void selectFolder(JTextField textField) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int result = fileChooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File folder = fileChooser.getSelectedFile();
            textField.setText(folder.getAbsolutePath());
        }
    }

    private void searchAndPreview() {
        File sourceFolder = new File(sourceField.getText());
        // Only existence is checked here. A path to a plain file passes, but listFiles then
        // returns null, so the table ends up empty.
        if (!sourceFolder.exists()) {
            JOptionPane.showMessageDialog(this, "Source folder does not exist!");
            return;
        }

        tableModel.setRowCount(0);
        // Lowercased so the contains test in searchFilesRecursive is case-insensitive against the
        // lowercased file name.
        String searchTextValue = searchText.getText().toLowerCase();
        String selectedFileType = (String) fileTypeComboBox.getSelectedItem();

        searchFilesRecursive(sourceFolder, searchTextValue, selectedFileType);
    }

    /**
     * Adds a row for each matching regular file and descends into subdirectories only while the
     * checkbox is ticked. It reads the checkbox, the replace text and the destination field
     * directly, so their values are fixed when the preview runs.
     */
    private void searchFilesRecursive(File folder, String searchTextValue, String selectedFileType) {
        File[] files = folder.listFiles();
        // Not a directory or not readable
        if (files == null) {
            return;
        }
        for (File file : files) {
            // When the box is unticked, a directory falls through to the else-if, fails isFile and
            // is skipped.
            if (file.isDirectory() && includeSubfoldersCheckBox.isSelected()) {
                searchFilesRecursive(file, searchTextValue, selectedFileType);
            } else if (file.isFile() && file.getName().toLowerCase().contains(searchTextValue) && isFileTypeMatch(file, selectedFileType)) {
                // The search text is quoted as a literal and matched case-insensitively with
                // Unicode folding; the replacement is quoted so $ and \ stay literal. Example:
                // search "report" with replace "summary" turns "Q1_Report.pdf" into
                // "Q1_summary.pdf". An empty search matches every name, and the empty pattern
                // matches between every character, so replacement "x" turns "ab" into "xaxbx".
                String newFileName = file.getName().replaceAll("(?iu)" + Pattern.quote(searchTextValue), Matcher.quoteReplacement(replaceText.getText()));
                // Joins the destination text with the new name, so files found in subfolders all
                // map into that one folder.
                File newFile = new File(destinationField.getText(), newFileName);
                tableModel.addRow(new Object[]{file.getName(), file.getAbsolutePath(), newFileName, newFile.getAbsolutePath()});
            }
        }
    }

    /**
     * Compares the lowercased name's suffix against fixed extensions for each label. "All" accepts
     * any name, and an unrecognised label accepts none.
     */
    private boolean isFileTypeMatch(File file, String selectedFileType) {
        String fileName = file.getName().toLowerCase();
        switch (selectedFileType) {
            case "All": return true;
            case "PDF": return fileName.endsWith(".pdf");
            case "Excel": return fileName.endsWith(".xls") || fileName.endsWith(".xlsx");
            case "Text": return fileName.endsWith(".txt");
            case "Word": return fileName.endsWith(".doc") || fileName.endsWith(".docx");
            case "PowerPoint": return fileName.endsWith(".ppt") || fileName.endsWith(".pptx");
            case "Image": return fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png") || fileName.endsWith(".gif") || fileName.endsWith(".bmp");
            case "Video": return fileName.endsWith(".mp4") || fileName.endsWith(".mkv") || fileName.endsWith(".avi") || fileName.endsWith(".mov");
            case "Audio": return fileName.endsWith(".mp3") || fileName.endsWith(".wav") || fileName.endsWith(".aac");
            case "Compressed": return fileName.endsWith(".zip") || fileName.endsWith(".rar") || fileName.endsWith(".7z");
            case "HTML": return fileName.endsWith(".html") || fileName.endsWith(".htm");
            default: return false;
        }
    }

    /**
     * action is "copy", "move" or "renameAndCopy". Another string matches no case, leaves the file
     * untouched and still counts the row as processed.
     */
    private void performAction(String action) {
        // Only the field's emptiness is checked here; target paths come from column 3, built when
        // the preview ran.
        if (destinationField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select a destination folder!", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The row count is captured before the worker starts, and the loop then reads rows by
        // index from the shared model.
        int totalFiles = tableModel.getRowCount();
        progressBar.setValue(0);

        SwingWorker<Void, Integer> worker = new SwingWorker<Void, Integer>() {
            // Incremented in doInBackground and read in done, which runs after the background work
            // has finished.
            int filesProcessed = 0;

            protected Void doInBackground() {
                for (int i = 0; i < totalFiles; i++) {
                    String currentFilePath = tableModel.getValueAt(i, 1).toString();
                    String newFilePath = tableModel.getValueAt(i, 3).toString();
                    File currentFile = new File(currentFilePath);
                    File newFile = new File(newFilePath);

                    try {
                        switch (action) {
                            case "copy":
                                // REPLACE_EXISTING overwrites a file already at the target;
                                // without it, Files.copy throws FileAlreadyExistsException.
                                Files.copy(currentFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                                break;
                            case "move":
                                // With REPLACE_EXISTING and no ATOMIC_MOVE, Files.move may copy
                                // and then delete the source when the two paths are on different
                                // file stores.
                                Files.move(currentFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                                break;
                            case "renameAndCopy":
                                // Same call as the copy case: the new name is already part of the
                                // column 3 path, so the copy carries the new name.
                                Files.copy(currentFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                                break;
                        }
                        filesProcessed++;
                    } catch (IOException e) {
                        JOptionPane.showMessageDialog(null, "Error performing action: " + e.getMessage());
                    }

                    // Percentage of rows attempted, truncated: with 3 rows, the published values
                    // are 33, 66 and 100. totalFiles is at least 1 whenever this line runs,
                    // because the loop body never runs for an empty table.
                    publish((int) ((double) (i + 1) / totalFiles * 100));
                }
                return null;
            }

            // Several publish calls can be coalesced into one chunk list, so only the latest value
            // is applied.
            protected void process(List<Integer> chunks) {
                int progress = chunks.get(chunks.size() - 1);
                progressBar.setValue(progress);
            }

            protected void done() {
                JOptionPane.showMessageDialog(null, action + " completed. Total files processed: " + filesProcessed);
                // Set to 100 even when the table was empty or rows failed, so the bar marks
                // completion, not success.
                progressBar.setValue(100);
            }
        };

        worker.execute();
    }

    /**
     * Deletes the source file of every row after a yes/no confirmation; the new paths in columns 2
     * and 3 are ignored.
     */
    private void performDeleteAction() {
        int totalFiles = tableModel.getRowCount();
        int confirm = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete these files?", "Confirm Delete", JOptionPane.YES_NO_OPTION);
        if (confirm != JOptionPane.YES_OPTION) {
            return;
        }

        SwingWorker<Void, Integer> worker = new SwingWorker<Void, Integer>() {
            int filesDeleted = 0;

            protected Void doInBackground() {
                for (int i = 0; i < totalFiles; i++) {
                    String filePath = tableModel.getValueAt(i, 1).toString();
                    File file = new File(filePath);
                    // File.delete reports failure by returning false rather than throwing, for
                    // example for a missing file or a non-empty directory. Each failure shows its
                    // own message.
                    if (file.delete()) {
                        filesDeleted++;
                    } else {
                        JOptionPane.showMessageDialog(null, "Error deleting file: " + filePath);
                    }
                    // Same truncated percentage as in performAction; after the last row it reaches
                    // 100.
                    publish((int) ((double) (i + 1) / totalFiles * 100));
                }
                return null;
            }

            protected void process(List<Integer> chunks) {
                int progress = chunks.get(chunks.size() - 1);
                progressBar.setValue(progress);
            }

            protected void done() {
                JOptionPane.showMessageDialog(null, "Delete completed. Total files deleted: " + filesDeleted);
                progressBar.setValue(100);
            }
        };

        worker.execute();
    }

    /**
     * Writes the column headers and then every row, in table order, to the chosen file. Cancelling
     * the dialog writes nothing.
     */
    private void exportTableToCSV() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Save Table Data");
        int userSelection = fileChooser.showSaveDialog(this);

        if (userSelection == JFileChooser.APPROVE_OPTION) {
            File fileToSave = fileChooser.getSelectedFile();
            // try-with-resources closes the writer and flushes its buffer even if a write throws.
            // FileWriter replaces any existing file at that path.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(fileToSave))) {

                for (int i = 0; i < tableModel.getColumnCount(); i++) {
                    // Every header and value, including the last on a line, is followed by a
                    // comma; values are written unquoted through string concatenation.
                    writer.write(tableModel.getColumnName(i) + ",");
                }
                writer.newLine();
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    for (int j = 0; j < tableModel.getColumnCount(); j++) {
                        writer.write(tableModel.getValueAt(i, j) + ",");
                    }
                    writer.newLine();
                }
                JOptionPane.showMessageDialog(this, "Table data exported successfully!");
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, "Error exporting data: " + ex.getMessage());
            }
        }
    }

    /**
     * Builds and shows the frame on the event dispatch thread, where Swing components are meant to
     * be created.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            BulkFileRenamer app = new BulkFileRenamer();
            app.setVisible(true);
        });
    }
}
