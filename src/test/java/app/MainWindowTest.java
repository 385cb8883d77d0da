package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;

import ui.MainWindow;

class MainWindowTest {

    @Test
    void windowShowsMenusTheProjectSectionsAndTheAddressGroups() {
        MainWindow w = Gui.window();
        List<String> menus = new ArrayList<>();
        Gui.onEdt(() -> {
            JMenuBar bar = w.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                menus.add(bar.getMenu(i).getText());
            }
        });
        assertEquals(Gui.text("mainWindow.title"), w.getTitle());
        assertEquals(List.of(Gui.text("menu.file"), Gui.text("menu.project"), Gui.text("menu.program"),
                Gui.text("menu.config"), Gui.text("menu.help")), menus);
        TreeModel project = Gui.start().getProject().getTreeModel();
        Object root = project.getRoot();
        assertEquals(Gui.text("sectionId.project"), root.toString());
        assertTrue(project.getChildCount(root) >= 14);
        TreeModel book = Gui.start().getAddressBook().getTreeModel();
        assertTrue(book.getChildCount(book.getRoot()) >= 2);
    }
}
