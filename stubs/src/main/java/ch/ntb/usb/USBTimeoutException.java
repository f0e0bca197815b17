package ch.ntb.usb; public class USBTimeoutException extends USBException { public USBTimeoutException(String s){super(s);} }
