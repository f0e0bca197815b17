/*
 * Stand-in for the native library Java2Excel, which drives Microsoft Excel through COM on
 * Windows. Excel is a host program that is not rebuilt here: the program loads this library by
 * name (com.dorteren.vibran2.Java2Excel) and calls none of its functions, so it is empty. The
 * program writes its Excel files itself, with Apache POI.
 */
