package com.dorteren.vibran2;

// Панель для редактирования длительности регистрации
class DurationControlPanel
  extends TimeControlPanel {

//== Функции для обновления экранных данных ==================================//
  // Вызывается при смене языка
  public void languageChanged() {
    super.languageChanged();

    // The base update runs first, so this label text is set last and stays.
    paramLabel.setText( Global.getResourceText( 4405 ) );
  }
}
