package com.dorteren.vibran2;

// Здесь для загрузки dll используется JNI.
public class Java2Excel {

  // Выравнивание слева
  public static final int LEFT_ALIGNMENT = 2;

  // Выравнивание по центру
  public static final int CENTER_ALIGNMENT = 3;

  // Выравнивание справа
  public static final int RIGHT_ALIGNMENT = 4;

  /** Загружает библиотеку Java2Excel */
  static {
    // Runs when the class is initialized; if the library is missing, the first use of the class
    // fails.
    System.loadLibrary( "Java2Excel" );
  }

  // Флаг, указывающий на то, что библиотека COM инициализирована
  private static boolean initialized = false;

  // Дескрипторы
  private int unknownInterfaceHandle = 0;
  /**
   * Handles are ints issued by the native side; 0 until createApplication() sets them.
   */
  private int dispatchInterfaceHandle = 0;
  private boolean opened = false;

  // Инициализирует COM
  private static native boolean initializeOle();

  // Освобождает COM
  private static native void unitializeOle();

  // Возвращает указатель handle на интерфейс IUnknown
  private native int createInstance();

  // Освобождает приложение
  private native void freeInstance( int unknownInterfaceHandle );

  // Получает интерфейс IDispatch
  private native int queryDispatchInterface( int unknownInterfaceHandle );

  // Освобождает интерфейс IDispatch
  private native void freeDispatchInterface( int dispatchInterfaceHandle );

  // Делает приложение видимым
  private native boolean setVisible( int dispatchInterfaceHandle );

  // Добавляет документ
  private native boolean addWorkbook( int dispatchInterfaceHandle );

  // Возвращает true, если дескриптор пустой
  private native boolean isNull( int dispatchInterfaceHandle );

  // Устанавливает содержимое ячейки
  private native boolean setCell( int dispatchInterfaceHandle, int col, int row, String text );

  // Устанавливает ширину колонки
  private native boolean setColumnWidth( int dispatchInterfaceHandle, int col, int columnWidth );

  // Устанавливает выравнивание ячеек колонки
  private native boolean setColumnAlignment( int dispatchInterfaceHandle, int col, int alignment );

  // Устанавливает выравнивание указанной ячейки
  private native boolean setCellAlignment( int dispatchInterfaceHandle, int col, int row, int alignment );

  // Инициализирует COM
  public static boolean initialize() {
    if ( initialized ) {
      return true;
    }

    try {
      // Throwable also catches link errors from the native method.
      return ( initialized = initializeOle() );
    } catch ( Throwable ex ) {
      ex.printStackTrace();
      initialized = false;
    }

    return false;
  }

  // Освобождает COM
  public static void uninitializeOle() {
    if ( !initialized ) {
      return;
    }

    // Cleared first, so the next initialize() calls initializeOle() again.
    initialized = false;
    unitializeOle();
  }

  // Возвращает true, если приложение было открыто
  public boolean isOpened() {
    return opened;
  }

  // Создаёт приложение Excel
  public boolean createApplication() {
    // Releases handles from an earlier call before creating new ones.
    freeApplication();

    if ( !initialize() ) {
      return false;
    }

    unknownInterfaceHandle = createInstance();
    if ( isNull( unknownInterfaceHandle ) ) {
      return false;
    }

    dispatchInterfaceHandle = queryDispatchInterface( unknownInterfaceHandle );
    if ( isNull( dispatchInterfaceHandle ) ) {
      // opened stays false here, so freeApplication() would not release this handle; it is freed
      // now.
      freeInstance( unknownInterfaceHandle );
      return false;
    }

    opened = true;
    return true;
  }

  // Освобождает приложение
  public void freeApplication() {
    if ( !opened ) {
      return;
    }

    // Cleared before releasing, so a repeated call does nothing; the dispatch handle goes first,
    // the reverse of acquisition.
    opened = false;

    freeDispatchInterface( dispatchInterfaceHandle );
    freeInstance( unknownInterfaceHandle );
  }

  // Делает приложение видимым
  public boolean setVisible() {
    // These wrappers don't check opened; call createApplication() first.
    return setVisible( dispatchInterfaceHandle );
  }

  // Добавляет документ
  public boolean addWorkbook() {
    return addWorkbook( dispatchInterfaceHandle );
  }

  // Устанавливает содержимое ячейки
  public boolean setCell( int col, int row, String string ) {
    return setCell( dispatchInterfaceHandle, col, row, string );
  }

  // Устанавливает ширину колонки
  public boolean setColumnWidth( int col, int width ) {
    return setColumnWidth( dispatchInterfaceHandle, col, width );
  }

  // Устанавливает выравнивание ячеек колонки
  public boolean setColumnAlignment( int col, int alignment ) {
    return setColumnAlignment( dispatchInterfaceHandle, col, alignment );
  }

  // Устанавливает выравнивание указанной ячейки
  public boolean setCellAlignment( int col, int row, int alignment ) {
    return setCellAlignment( dispatchInterfaceHandle, col, row, alignment );
  }
}
