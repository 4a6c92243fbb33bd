/*
 * Builds and runs a desktop window that lists saved site entries from manageDB, shows a password
 * computed from the selected row and a typed key, and starts or stops a background connMerge
 * thread. The constructor lays out four stacked sections. Each create method places its widgets at
 * the shared cursor m_y and then advances it, so their call order fixes the vertical layout. The
 * instance listens to every button and to the table, and widgetSelected dispatches on the event
 * source. Table rows hold site name, id, registration date and arrange text in columns 0 to 3, and
 * the handlers read them back by those indices.
 */
package com.norvedor.pg;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

// select : 클릭했을때.
// defaultSelect : 선택된상태에서 한번더 클릭했을때


public class genPassPage implements SelectionListener
{
	/**
	 * Left edge shared by every section; unlike m_y it never changes.
	 */
	public int m_x = 5;  // 컨트롤생성할때 기준이되는 x
	/**
	 * Vertical cursor starting at 5, moved down by each create method after it places its section.
	 */
	public int m_y = 5;  // 컨트롤생성할때 기준이되는 y
	public Shell m_shell = null;
	
	/**
	 * Masked key typed by the user; its current text feeds every password computation.
	 */
	public Text m_txtKey;
	
	public Text m_txtIp;
	public Text m_txtPort;
	
	public Label m_lbSiteName;
	public Label m_lbId;
	public Label m_lbRegDate;
	public Label m_lbPw;
	
	/**
	 * Base width for the layout: every group is m_banx+40 = 410 wide, and the Copy and Connect
	 * buttons are placed relative to it.
	 */
	public int m_banx = 370;
	/**
	 * Extra height for the list section; with m_y at 180 the list group becomes 180+250+35 = 465
	 * tall.
	 */
	public int m_bany = 250;
	
	public Button m_btnNew;
	public Button m_btnEdit;
	public Button m_btnDel;
	
	public Button m_btnCopy;
	public Button m_btnMerge;
	
	/**
	 * Four-column table filled from manageDB; selecting a row fills the information labels.
	 */
	public Table m_tbList;
	
	
	/**
	 * The order matters because each call reads m_y and moves it: the key row runs from 5 to 30,
	 * the information group from 30 to 135 and the connect group from 135 to 180, so the list
	 * starts at 180.
	 */
	public genPassPage( Shell shell )
	{
		this.m_shell = shell;
		
		createKeyValue();
		createInfoGroup();
		createConnect();
		createList();
	}
	
	public void createKeyValue()
	{
		Label label = new Label(m_shell, SWT.NONE);
		label.setBounds(m_x, m_y, 60, 20);
		label.setText("Key Value : ");
		
		
		m_txtKey = new Text(m_shell, SWT.BORDER);
		m_txtKey.setBounds(m_x+70, m_y, 120, 20);
		m_txtKey.setEchoChar('*');
		
		
		
		
		// Moves the cursor one 25-pixel row down, from 5 to 30 on first layout.
		m_y += 25;
	}
	
	public void createConnect()
	{
		int gp_x = 10;   // 그룹박스의 하위 컨트롤과 그룹박스 테두리와의 간격
		int gp_y = 15;	// 상동
		
		int value_x = 50;
		Group infoGroup = new Group( m_shell, SWT.NONE);
		infoGroup.setText("Connect");
		
		// ip
		Label label = new Label(infoGroup, SWT.NONE);	
		label.setBounds(gp_x, gp_y, 30, 20);	
		label.setText("Ip : ");
		
		m_txtIp = new Text( infoGroup, SWT.BORDER );
		m_txtIp.setBounds(gp_x+value_x, gp_y, 120, 20);
		
		
		label = new Label(infoGroup, SWT.NONE);	
		label.setBounds(gp_x+120+value_x, gp_y, 10, 20);	
		label.setText(" : ");
		
		//port
		m_txtPort = new Text( infoGroup, SWT.BORDER );
		// The port field sits just past the colon label, at 10+130+50 = 190.
		m_txtPort.setBounds(gp_x+130+value_x, gp_y, 60, 20);
		
		m_btnMerge = new Button( infoGroup, SWT.NONE );
		m_btnMerge.setBounds( m_banx-50, gp_y, 80, 20 );
		m_btnMerge.setText("Connect");
		m_btnMerge.addSelectionListener(this);
		
		
		// gp_y becomes 40, which is the group's height; the cursor then skips the group plus a
		// 5-pixel gap, going from 135 to 180.
		gp_y += 25;
		infoGroup.setBounds(m_x, m_y, m_banx + 40, gp_y);
		m_y += gp_y + 5;
	}
	
	public void createInfoGroup()
	{
		int gp_x = 10;   // 그룹박스의 하위 컨트롤과 그룹박스 테두리와의 간격
		int gp_y = 15;	// 상동
		
		
		int value_x = 65;
		Group infoGroup = new Group( m_shell, SWT.NONE);
		infoGroup.setText("Information");
		
		//site_name
		Label label = new Label(infoGroup, SWT.NONE);	
		label.setBounds(gp_x, gp_y, 60, 20);	
		label.setText("SiteName : ");
		
		m_lbSiteName = new Label(infoGroup, SWT.NONE);
		m_lbSiteName.setBounds(gp_x+value_x, gp_y, 150, 20);
		m_lbSiteName.setText("NONE");
		// Each row is 20 pixels tall; after three rows gp_y is 75, and the password label and Copy
		// button share that row.
		gp_y += 20;
		
		//id
		label = new Label(infoGroup, SWT.NONE);
		label.setBounds(gp_x, gp_y, 60, 20);
		label.setText("ID : ");
		
		m_lbId = new Label(infoGroup, SWT.NONE);
		m_lbId.setBounds(gp_x+value_x, gp_y, 150, 20);
		m_lbId.setText("NONE");
		gp_y += 20;
		
		//reg_date
		label = new Label(infoGroup, SWT.NONE);
		label.setBounds(gp_x, gp_y, 60, 20);
		label.setText("Reg_Date : ");
		
		m_lbRegDate = new Label(infoGroup, SWT.NONE);
		m_lbRegDate.setBounds(gp_x+value_x, gp_y, 150, 20);
		m_lbRegDate.setText("NONE");
		gp_y += 20;
		
		//password
		label = new Label(infoGroup, SWT.NONE);
		label.setBounds(gp_x, gp_y, 60, 20);
		label.setText("Password : ");
		
		m_lbPw = new Label(infoGroup, SWT.NONE);
		m_lbPw.setBounds(gp_x+value_x, gp_y, 150, 20);
		m_lbPw.setText("NONE");
		
		m_btnCopy = new Button( infoGroup, SWT.NONE );
		m_btnCopy.setBounds( m_banx-30, gp_y, 60, 20 );
		m_btnCopy.setText("Copy");
		m_btnCopy.addSelectionListener(this);
		
		
		
		// 75+25 gives a group height of 100, and the cursor then moves from 30 to 135.
		gp_y += 25;
		infoGroup.setBounds( m_x, m_y, m_banx+40, gp_y );
		m_y += gp_y + 5;
		
	}
	
	public void createList()
	{
		Group gpList = new Group( m_shell, SWT.NONE);
		// The height grows with m_y, so any section added above also enlarges the list: at m_y 180
		// the group is 465 tall.
		gpList.setBounds( m_x, m_y, m_banx+40, m_y + m_bany + 35 );
		gpList.setText("List");
		
		m_tbList = new Table( gpList, SWT.BORDER | SWT.FULL_SELECTION  );
		// The table is 410 tall at m_y 180, so it ends at 425, just above the buttons at y 430.
		m_tbList.setBounds(10, 15, m_banx + 20, m_y+m_bany-20);
		m_tbList.setHeaderVisible(true);
		m_tbList.addSelectionListener(this);
		
		TableColumn column = new TableColumn( m_tbList, SWT.NONE );
		column.setText("SiteName");
		column.setWidth(110);
		
		column = new TableColumn( m_tbList, SWT.NONE );
		column.setText("ID");
		column.setWidth(105);
		
		column = new TableColumn( m_tbList, SWT.NONE );
		column.setText("RegDate");
		column.setWidth(80);
		
		column = new TableColumn( m_tbList, SWT.NONE );
		column.setText("Arrange");
		column.setWidth(80);
		
		
		int nButtonX = 120;
		m_btnNew = new Button( gpList, SWT.NONE );
		m_btnNew.setBounds( nButtonX, m_y+m_bany, 50, 30 );
		m_btnNew.setText("New");
		m_btnNew.addSelectionListener(this);
		
		
		m_btnEdit = new Button( gpList, SWT.NONE );
		m_btnEdit.setBounds( nButtonX+60, m_y+m_bany, 50, 30 );
		m_btnEdit.setText("Edit");
		m_btnEdit.addSelectionListener(this);
		
		m_btnDel = new Button( gpList, SWT.NONE );
		m_btnDel.setBounds( nButtonX+120, m_y+m_bany, 50, 30 );
		m_btnDel.setText("Del");
		m_btnDel.addSelectionListener(this);
		
		// Rows arrive sorted by site name; the column order here must match the indices read in
		// widgetSelected and refreshTable.
		ArrayList<listData> arrList = manageDB.getValues();
		for( int i = 0; i < arrList.size(); i++ )
		{
			TableItem item = new TableItem( m_tbList, SWT.NONE );
			item.setText(0, arrList.get(i).strSiteName );
			item.setText(1, arrList.get(i).strId );
			item.setText(2, arrList.get(i).strRegDate );
			item.setText(3, arrList.get(i).strArrange );
		}
	}
	
	public static void main(String[] args)
	{
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Password Generator");
		new genPassPage(shell);
		
		
		shell.open();
		// pack resizes the shell to fit children that were placed with absolute bounds.
		shell.pack();
		
		shell.addShellListener(new ShellListener() {
			@Override
			public void shellActivated(ShellEvent arg0) {
			}
			
			@Override
			public void shellClosed(ShellEvent arg0) {
				// Closing the window always sends a disconnect command, whether or not a
				// connection was started.
				connMerge.setCommand(connMerge.COMMAND_DISCON, null);
			}
			
			@Override
			public void shellDeactivated(ShellEvent arg0) {
			}
			
			@Override
			public void shellDeiconified(ShellEvent arg0) {
			}
			
			@Override
			public void shellIconified(ShellEvent arg0) {
			}
		});
		
		
		
		
		// Standard SWT loop: dispatch pending events and sleep when the queue is empty, then
		// dispose the display once the shell is gone.
		while (!shell.isDisposed() ) 
		{
			if( !display.readAndDispatch() )
				display.sleep();
		}
		display.dispose();
		
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event)
	{
		// Default selection only logs the button name; it opens no dialog and changes no data.
		if( event.getSource() == m_btnNew )
		{
			System.out.printf("New");
		}
		else if( event.getSource() == m_btnEdit )
		{
			System.out.printf("Edit");
		}
		else if( event.getSource() == m_btnDel )
		{
			System.out.printf("Del");
		}
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		
		if( event.getSource() == m_btnNew )
		{
			// A null entry is passed for New, while Edit passes a copy of the selected row.
			new dialogPage(this, null);
		}
		else if( event.getSource() == m_btnEdit )
		{
			// Edit and Del do nothing without a selected row, since getSelection()[0] would
			// otherwise fail.
			if( m_tbList.getSelectionIndex() < 0 )
				return;
				
			TableItem []item = m_tbList.getSelection();
			listData tempData = new listData( item[0].getText(0), item[0].getText(1), item[0].getText(2), item[0].getText(3));
			new dialogPage(this, tempData);
		}
		else if( event.getSource() == m_btnDel )
		{
			if( m_tbList.getSelectionIndex() < 0 )
				return;
			
			// Rows are keyed by site name, which the database keeps unique, so deleting by name
			// removes only this entry.
			String strSite = m_tbList.getSelection()[0].getText(0);
			manageDB.deleteData( strSite );
			// The row is removed from the table directly instead of reloading from the database.
			m_tbList.remove(m_tbList.getSelectionIndex() );
			
			// The delete is forwarded to connMerge only when its command is not the disconnect
			// value. Only the site name is real; the other three fields are fixed to "temp".
			if( connMerge.m_nCommand != connMerge.COMMAND_DISCON )
			{
				connMerge.setCommand(connMerge.COMMAND_DELETE, new listData(strSite, "temp", "temp", "temp"));
			}
		}
		else if( event.getSource() == m_btnCopy )
		{
			// Puts the password label's text on the clipboard as plain text, which is "NONE" if no
			// row was chosen yet, then disposes the clipboard to release its native resource.
			Clipboard clip = new Clipboard(m_shell.getDisplay());
			clip.setContents( new Object[]{ m_lbPw.getText() }, new Transfer[]{TextTransfer.getInstance()} );
			clip.dispose();
		}
		else if( event.getSource() == m_tbList )
		{
			TableItem []item = m_tbList.getSelection();
			
			// The password is recomputed on each row selection from the row's columns and the
			// current key, so after changing the key the row must be selected again.
			String strPw = genPassword.getPassword(item[0].getText(0), item[0].getText(1), item[0].getText(2), m_txtKey.getText(), item[0].getText(3));
			m_lbSiteName.setText(item[0].getText(0));
			m_lbId.setText(item[0].getText(1));
			m_lbRegDate.setText(item[0].getText(2));
			m_lbPw.setText(strPw);
			
		}
		else if( event.getSource() == m_btnMerge )
		{
			// Empty or non-numeric port text becomes 0 instead of stopping the connect.
			int port = 0;
			try{
				port =Integer.parseInt(m_txtPort.getText());
			} catch( Exception ex ){
				port = 0;
			}
			
			
			// The button caption doubles as the connection state. On "Connect" it switches to
			// "Disconnect", sets the merge command, then runs connMerge on a new thread with the
			// typed IP and port.
			if( m_btnMerge.getText().equals("Connect") )
			{
				m_btnMerge.setText("Disconnect");
				
				connMerge.setCommand(connMerge.COMMAND_MERGE, null);
				
				Thread merge = new Thread(new connMerge(this, m_txtIp.getText(), port));
				merge.start();
			}
			else if( m_btnMerge.getText().equals("Disconnect") )
			{
				connMerge.setCommand(connMerge.COMMAND_DISCON, null);
			}
		}
	}
	
	/**
	 * Rebuilds the table from the database, discarding current rows and selection, with the same
	 * column mapping as createList.
	 */
	public void refreshTable()
	{
		m_tbList.removeAll();
		ArrayList<listData> arrList = manageDB.getValues();
		
		for( int i = 0; i < arrList.size(); i++ )
		{
			TableItem item = new TableItem( m_tbList, SWT.NONE );
			item.setText(0, arrList.get(i).strSiteName );
			item.setText(1, arrList.get(i).strId );
			item.setText(2, arrList.get(i).strRegDate );
			item.setText(3, arrList.get(i).strArrange );
		}
	}
}
