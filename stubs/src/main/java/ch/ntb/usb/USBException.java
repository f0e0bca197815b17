package ch.ntb.usb; public class USBException extends java.io.IOException { public USBException(String s){super(s);} }
