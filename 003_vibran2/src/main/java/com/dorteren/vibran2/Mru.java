package com.dorteren.vibran2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Список последних использованных файлов
 */

public class Mru {

    private JMenu menu = null;
    private JSeparator separator = new JSeparator();
    private JMenuItem clearMenuItem = new JMenuItem();

    /**
     * Конструктор
     */
    public Mru()
    {
        super();
        // Disabled until the list has an entry.
        clearMenuItem.setEnabled(false);
        clearMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearMenuItem_actionPerformed(e);
            }
        });
    }

    /** Обработчик нажатия на пункт "Очистить" */
    private void clearMenuItem_actionPerformed(ActionEvent e) {
        clear();
    }

    private ArrayList list = new ArrayList();
    
    /** Возвращает количество в списке*/
    public int getCount() { return list.size(); }

    /** Возвращает элемент с заданным номером */
    public JMenuItem getItem(int index) { return (JMenuItem)list.get(index); }

    /** Подключаемое меню */
    public void setMenu(JMenu menu) {

        // Items, separator and Clear are taken off the old menu before attaching to the new one.
        if (this.menu != null) {

            // Удаляем старые пункты меню
            this.menu.remove(clearMenuItem);
            this.menu.remove(separator);
            for (int i=0; i<getCount(); i++) {
                this.menu.remove(getItem(i));
            }

        }
        
        this.menu = menu;

        // List items are appended in order, then the separator and Clear. Those two must stay last
        // because add() inserts two positions before the end.
        if (this.menu != null) {

            // Вставляем список
            for (int i=0; i<getCount(); i++) {
                this.menu.add(getItem(i));
            }

            // Вставляем разделитель и "Очистить"
            this.menu.add(separator);
            this.menu.add(clearMenuItem);
            clearMenuItem.setEnabled(getCount() > 0);
        }
    }

    /**
     * Максимальный размер списка
     */
    private int maxCount = 4;

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        // Lowering the limit does not trim existing entries, but the next addToTop does.
        this.maxCount = maxCount;
    }

    /**
     * Добавляет строку в конец списка
     */
    public void add(String text) {
        // When full, the new text is dropped, and unlike addToTop nothing is evicted.
        if (getCount() >= maxCount) return;
        JMenuItem menuItem = createMenuItem(text);
        list.add(menuItem);
        // Вставляем в меню непосредственно перед последними кнопками
        if (menu != null) {
            // Inserts before the separator and Clear. A menu holding three entries plus those two
            // has 5 items, so the new one goes to index 3.
            menu.add(menuItem, menu.getItemCount() - 2);
            clearMenuItem.setEnabled(true);
        }
    }

    /**
     * Добавляет кнопку в начало списка
     * Удаляет лишние кнопки с конца списка
     */
    public void addToTop(String text) {

        // Удаляем лишние элементы
        for (int i=getCount()-1; i >= maxCount - 1 && i >= 0; i--) {
            // The loop trims the list to maxCount - 1 entries to make room, so with maxCount 4 and
            // four entries index 3 goes. Text already present is not merged and can appear twice.
            if (menu != null) menu.remove(getItem(i));
            list.remove(i);
        }
        
        if (getCount() < maxCount) {
            JMenuItem menuItem = createMenuItem(text);
            list.add(0, menuItem);
            // Menu index 0 matches the list start only when nothing precedes the list in the menu.
            if (menu != null) menu.add(menuItem, 0);
        }
        
        clearMenuItem.setEnabled(getCount() > 0);
    }

    /**
     * Создание нового пункта меню
     */
    protected JMenuItem createMenuItem(String text) {
        JMenuItem menuItem = new JMenuItem(text);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuItem_actionPerformed(e);
            }
        });
        return menuItem;
    }

    /**
     * Обработчик нажатия для всех пунктов меню
     */
    protected void menuItem_actionPerformed(ActionEvent e) {
        // Сигнализируем пользователю класса
        if (actionPerformed != null) {
            // The event source is the clicked JMenuItem, whose text is the entry given to add or
            // addToTop.
            actionPerformed.actionPerformed(e);
        }
    }

    /**
     * Удаляет пункт меню
     */
    public void remove(int index) {
        JMenuItem menuItem = getItem(index);
        list.remove(index);
        if (menu != null) {
            menu.remove(menuItem); 
            if (getCount() == 0) clearMenuItem.setEnabled(false);
        }
    }

    /**
     * Удаляет пункт меню
     */
    public void remove(JMenuItem menuItem) {
        // The item is matched by identity, and one not in the list leaves the list unchanged.
        list.remove(menuItem);
        if (menu != null) menu.remove(menuItem);
        clearMenuItem.setEnabled(getCount() > 0);
    }

    /**
     * Задает текст для пункта меню "Очистить"
     */
    public void setEmptyMenuItemText(String text) {
        clearMenuItem.setText(text);
    }
    
    /**
     * Слушатель действия для всех пунктов списка
     */
    private ActionListener actionPerformed = null;
    
    /**
     * Задает слушателя нажатий
     */
    public void setActionListener(ActionListener listener) {
        actionPerformed = listener;
    }

    /**
     * Удаляет все элементы
     */
    public void clear() {
        if (menu != null) {
            for (int i=getCount() - 1; i>=0; i--) {
                menu.remove(getItem(i));
            }
        }
        list.clear();
        clearMenuItem.setEnabled(false);
    }
    

}
