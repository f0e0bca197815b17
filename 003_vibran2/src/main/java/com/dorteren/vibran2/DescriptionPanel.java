package com.dorteren.vibran2;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wraps a scrollable text area for the record description and reports every edit of its text to
 * the object set by setOnChange().
 */
class DescriptionPanel
  extends JPanel {

  // Панель прокрутки
  private JScrollPane scrollPane = new JScrollPane();

  // Многострочный текст
  private JTextArea textArea = new JTextArea();

  // Объект для оповещения об изменениях
  private Changeable onChange = null;

//== Конструктор панели ======================================================//
  // Создаёт панель
  public DescriptionPanel() {
    super();
    createPanel();
    languageChanged();
  }

//== Создание панели =========================================================//
  // Создаёт панель
  private void createPanel() {
    setLayout(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER);
    createScrollPane();
  }

  // Создаёт панель прокрутки
  private void createScrollPane() {
    scrollPane.setViewportView(textArea);
    createTextArea();
  }

  // Создаёт многострочный текст
  private void createTextArea() {
    // Insert, remove and attribute changes all end in changed(), so any edit of the document is
    // reported.
    textArea.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        descriptionTextArea_changeUpdate(e);
      }

      public void removeUpdate(DocumentEvent e) {
        descriptionTextArea_removeUpdate(e);
      }

      public void insertUpdate(DocumentEvent e) {
        descriptionTextArea_insertUpdate(e);
      }
    });
  }

//== Функции для изменения данных на экране ==================================//
  // Функция-обработчик изменения данных
  private void descriptionTextArea_changeUpdate(DocumentEvent e) {
    changed();
  }

  private void descriptionTextArea_removeUpdate(DocumentEvent e) {
    changed();
  }

  private void descriptionTextArea_insertUpdate(DocumentEvent e) {
    changed();
  }

//== Функции для взаимодействия с внешними объектами =========================//
  // Устанавливает объект для оповещения об изменениях
  public void setOnChange(Changeable onChange) {
    this.onChange = onChange;
  }

  // Удаляет данные с экрана
  public void delete() {
    // setText("") on an empty area fires no document event, so the explicit changed() guarantees
    // one notification.
    textArea.setText( "" );
    changed();
  }

  // Удаляет данные с экрана
  public void clear() {
    // Notifies only through document events, so only when the area held text and a listener is
    // set.
    textArea.setText( "" );
  }

//== Функции для выполнения необходимых действий =============================//
  // Вызывает объект для оповещения об изменениях
  // если он был назначен функцией setOnChange()
  private void changed() {
    if ( onChange != null ) {
      onChange.changed();
    }
  }

//== Функции для обновления экранных данных ==================================//
  // Вызывается при смене языка
  public void languageChanged() {

  }

  // Вызывается при смене выбранной записи
  public void dataChanged() {

    // Отключить возможное установленное ранее оповещение об изменениях
    Changeable onChange = this.onChange;
    // Detached so that the remove and insert events fired by setText() are not reported as user
    // edits when a record is loaded.
    this.onChange = null;

    // Обновить экранные данные
    textArea.setText( Global.query.description.text );

    // "Проскроллить" в самое начало
    textArea.setCaretPosition( 0 );

    // Восстановить возможное ранее установленное оповещение об изменениях
    this.onChange = onChange;

  }

  // Переход на первую запись
  public void gotoFirstRecord() {
    // Moving the caret to 0 also scrolls the area back to the top.
    textArea.setCaretPosition( 0 );
  }

  // Переход на последнюю запись
  public void gotoLastRecord() {

  }

//== Функции для обновления данных в памяти ==================================//
  // Перегружает данные с экрана в память
  public void commitData() {
    // Copies only from screen to memory; edits reach Global.query only when this is called.
    Global.query.description.text = textArea.getText();
  }

//== Функции для работы с закладками =========================================//
  // Вызывается при смене активации
  public void activated(boolean active) {

  }
}
