package com.dorteren.vibran2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

// Диалог установки языка
class LanguageDialog
  extends JDialog {

  // Главная панель
  private JPanel mainPanel = new JPanel();

  // Панель для списка языков
  private JPanel languagePanel0 = new JPanel();

  // Список языков
  private JList languageList = new JList();

  // Панель для кнопок
  private JPanel buttonsPanel0 = new JPanel();

  // Кнопка "ОК"
  private JButton okButton = new JButton();

  // Кнопка "Отмена"
  private JButton cancelButton = new JButton();

  // Языки в порядке отображения в списке
  private Item[] languages = new Item[LanguageResource.LANGUAGE_COUNT];

  // Конструктор
  public LanguageDialog( Frame parent ) {
    super( parent );

    // Модальность окна
    setModal( true );

    // Неподвижность окна
    setResizable( false );

    // Создание экранных элементов
    setContentPane( mainPanel );
    createMainPanel();
    // Enter in the dialog triggers OK.
    getRootPane().setDefaultButton( okButton );
    // Must run before the selection loop: it fills and sorts languages, which the loop reads by
    // id.
    languageChanged();

    // Выбрать текущий язык
    for ( int i = 0; i < LanguageResource.LANGUAGE_COUNT; i++ ) {
      if ( Global.languageResource.getLanguage().equals( languages[i].id ) ) {
        languageList.setSelectedIndex( i );
        break;
      }
    }

    // Подобрать размеры окна по содержимому
    pack();

    // Разместить в центре экрана
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Placed after pack(), so the size used for centering is final.
    setLocation( (int) ( screenSize.getWidth() - getWidth() ) / 2, (int) ( screenSize.getHeight() - getHeight() ) / 2 );
  }

  // Создание главной панели
  private void createMainPanel() {
    mainPanel.setLayout( new BorderLayout() );
    mainPanel.add( languagePanel0, BorderLayout.CENTER );
    mainPanel.add( buttonsPanel0, BorderLayout.EAST );
    createLanguagePanel0();
    createButtonsPanel0();
  }

  // Создание панели для списка языков
  private void createLanguagePanel0() {
    languagePanel0.setBorder( new EmptyBorder( 8, 8, 8, 8 ) );
    languagePanel0.setLayout( new BorderLayout() );
    languagePanel0.add( languageList, BorderLayout.CENTER );
    createLanguageList();
  }

  // Создание списка языков
  private void createLanguageList() {
    languageList.setPreferredSize( new Dimension( 100, 120 ) );

    BzBorder border = new BzBorder();
    border.setOuterBevelType(BzBorder.LOWERED);
    border.setInnerBorderWidth( 1 );

    languageList.setBorder( border );
    DefaultListModel model = new DefaultListModel();
    for ( int i = 0; i < LanguageResource.LANGUAGE_COUNT; i++ ) {
      // Placeholders: languageChanged() replaces entries with model.set(), which needs each index
      // to exist.
      model.addElement( "" );
    }
    languageList.setModel( model );
  }

  // Создание панели для кнопок
  private void createButtonsPanel0() {
    BzBorder border1 = new BzBorder();
    border1.setOuterBevelType(BzBorder.LOWERED);
    buttonsPanel0.setBorder( BorderFactory.createCompoundBorder( border1, new EmptyBorder( 8, 8, 40, 8 ) ) );
    buttonsPanel0.setLayout( new BoxLayout( buttonsPanel0, BoxLayout.Y_AXIS ) );
    buttonsPanel0.add( okButton );
    buttonsPanel0.add( Box.createVerticalStrut( 8 ) );
    buttonsPanel0.add( cancelButton );
    buttonsPanel0.add( Box.createGlue() );
    createButton( okButton, 1000 );
    createButton( cancelButton, 1001 );
  }

  // Создаёт кнопку
  private void createButton( JButton button, int resource_id ) {
    button.setText( Global.getResourceText( resource_id ) );

    Dimension size = button.getMaximumSize();
    // Unbounded width lets BoxLayout stretch both buttons to the same column width.
    size.width = Integer.MAX_VALUE;
    button.setMaximumSize( size );
    button.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        button_actionPerformed( e );
      }
    } );
  }

  // Обрабатывает нажатие на кнопку
  private void button_actionPerformed( ActionEvent e ) {

    // Нажата кнопка «ОК»
    if ( e.getSource() == okButton ) {
      okButton_actionPerformed( e );
    }

    // Нажата кнопка «Отмена»
    if ( e.getSource() == cancelButton ) {
      cancelButton_actionPerformed( e );
    }
  }

  // Обрабатывает нажатие на кнопку «ОК»
  private void okButton_actionPerformed( ActionEvent e ) {

    // Записать выбранный язык
    int index = languageList.getSelectedIndex();
    // Stores the language and persists settings through Global.save(); the dialog is hidden, not
    // disposed. With no row selected the language stays as it was.
    if ( index >= 0 ) {
      Global.languageResource.setLanguage( languages[ index ].id );
      Global.save();
    }

    // Закрыть диалог
    setVisible( false );
  }

  // Обрабатывает нажатие на кнопку «Отмена»
  private void cancelButton_actionPerformed( ActionEvent e ) {

    // Закрыть диалог
    setVisible( false );
  }

  // Функция обновления надписей из файла ресурсов
  private void languageChanged() {
    // Items are sorted by display text in the current locale, so list order can change with the
    // language; the constructor then finds the selection by id.
    setTitle( Global.getResourceText( 1600 ) );
    // Exactly LANGUAGE_COUNT items must be created; a slot left null breaks the sort and the list.
    // The leading space sets the text off from the list border.
    languages[0] = new Item( LanguageResource.ENGLISH, " " + Global.getResourceText( 1601 ) );
    languages[1] = new Item( LanguageResource.RUSSIAN, " " + Global.getResourceText( 1602 ) );

    // Отсортировать языки
    Arrays.sort( languages );

    // Занести надписи в список
    DefaultListModel model = (DefaultListModel) languageList.getModel();
    for ( int i = 0; i < LanguageResource.LANGUAGE_COUNT; i++ ) {
      model.set( i, languages[i].text );
    }
  }

  // Пунктик
  private static class Item
    implements Comparable {

    String id = "";
    String text = "";

    /**
     * Leaves id and text as empty strings.
     */
    public Item() {
      id = id;
      text = text;
    }

    public Item( String id, String text ) {
      this.id = id;
      this.text = text;
    }

    /**
     * Compares only Item objects; other types throw ClassCastException. A collator for the current
     * locale is fetched on every comparison.
     */
    public int compareTo( Object o ) {
      Locale locale = Global.languageResource.getLocale();
      Collator collator = Collator.getInstance( locale );

      return collator.compare( text, ( (Item) o ).text );
    }
  }
}
