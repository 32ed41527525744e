package hec.clientapp.gui;

public class MoverDialog2<T> extends rma.swing.RmaJDialog
{
}
