package com.dorteren.vibran2;

import java.util.Locale;

// Файл ресурсов для заданного языка
public class LanguageResource {

  // Количество языков
  public static int LANGUAGE_COUNT = 2;

  // Код русского языка
  public static final String RUSSIAN = "russian";

  // Код английского языка
  public static final String ENGLISH = "english";

  // Текущий язык
  private String language = ENGLISH;

  // Класс ресурсов
  private TextResource resource = new TextResource();

  // Конструктор
  public LanguageResource() {
    // Starts in English; the system locale is consulted only for unknown names.
    this( ENGLISH );
  }

  // Конструктор
  public LanguageResource( String language ) {
    setLanguage( language );
  }

  // Возвращает выбранный язык
  public String getLanguage() {
    return language;
  }

  // Устанавливает язык
  public void setLanguage( String language ) {
    // Trimmed and lower-cased, so " Russian " matches; a null argument throws.
    language = language.trim().toLowerCase();
    String languageTemp = null;

    if ( language.equals( RUSSIAN ) ) {
      languageTemp = RUSSIAN;
    }

    if ( language.equals( ENGLISH ) ) {
      languageTemp = ENGLISH;
    }

    // Если язык не установлен, то проверим,
    // не установлен ли язык в окружении
    if ( languageTemp == null ) {
      // Unknown names fall back to the system locale: Russian when its language is "ru", else
      // English; e.g. "german" gives English on a non-Russian system.
      languageTemp = ENGLISH;

      Locale locale = Locale.getDefault();

      if ( locale.getLanguage().equals( "ru" ) ) {
        languageTemp = RUSSIAN;
      }
    }

    // After this, language always holds one of the two constants.
    this.language = languageTemp;
    // Locale and file name are derived from the normalized language, not the raw argument.
    resource.setLocale( createLocale() );
    resource.setFileName( createFileName() );
  }

  // Загружает файл ресурса
  public boolean load() {
    return resource.load();
  }

  // Сохранить файл ресурса
  public boolean save() {
    return resource.save();
  }

  // Создаёт Locale на основе языка
  private Locale createLocale() {
    if ( language.equals( RUSSIAN ) ) {
      return new Locale( "ru", "" );
    }
    else {
      return new Locale( "en", "" );
    }
  }

  // Создаёт имя файла ресурса для текущего языка
  private String createFileName() {
    // E.g. resources/resource_russian.txt, a path relative to the working directory.
    return "resources/resource_" + language + ".txt";
  }

//== Методы доступа к классу ресурсов ========================================//
// Функции перенаправляют к классу ресурсов

// Возвращает количество записей в файле ресурса
  public int getCount() {
    return resource.getCount();
  }

// Возвращает признак отсортированности
  public boolean isSorted() {
    return resource.isSorted();
  }

// Устанавливает признак отсортированности
  public void setSorted( boolean sorted ) {
    resource.setSorted( sorted );
  }

// Возвращает имя загруженного файла
  public String getFileName() {
    return resource.getFileName();
  }

// Возвращает ключ по его порядковому номеру
  public String getKey( int index ) {
    return resource.getKey( index );
  }

// Возвращает текст по его порядковому номеру
  public String getValue( int index ) {
    return resource.getValue( index );
  }

// Возвращает текст по его имени
  public String getValue( String key ) {
    return resource.getValue( key );
  }

// Устанавливает значение
  public void setValue( int index, String text ) {
    resource.setValue( index, text );
  }

// Устанавливает значение
  public void setValue( String key, String value ) {
    resource.setValue( key, value );
  }

// Устанавливает ключ
  public int setKey( int index, String newKey ) {
    return resource.setKey( index, newKey );
  }

// Добавляет новое значение
  public int add( String key, String value ) {
    return resource.add( key, value );
  }

// Удаляет все значения
  public void clear() {
    resource.clear();
  }

// Удаляет заданное значение
  public void remove( int index ) {
    resource.remove( index );
  }

// Удаляет значение с заданным ключём
  public void remove( String key ) {
    resource.remove( key );
  }

// Возвращает Locale на основе языка
  public Locale getLocale() {
    return resource.getLocale();
  }
}
