package com.dorteren.vibran2;

// Панель для редактирования времени начала участка сигнала
class T0ControlPanel
  extends TimeControlPanel {

//== Функции для обновления экранных данных ==================================//
  // Вызывается при смене языка
  public void languageChanged() {
    super.languageChanged();

    paramLabel.setText( Global.getResourceText( 4404 ) );
  }
}
