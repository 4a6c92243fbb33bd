/*
 * Builds a small modal form used both to create a record and to edit one. It saves the result to
 * the local store and, while the mobile session is not DISCON, queues the same change for the
 * connection worker. The shell title set in the constructor, "New" or "Edit", is the only mode
 * flag, and widgetSelected reads it back to choose between setValues and updateData. Dates pass
 * between the DateTime control and the stored "year/month/day" text through setEditData and
 * getDate.
 */
package com.norvedor.pg;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class dialogPage implements SelectionListener{
	
	private Shell m_dialog;
	private listData m_data;
	
	private DateTime m_dateReg;
	private Text m_txtSiteName;
	private Text m_txtId;
	private Text m_txtArrange;
	
	private Button m_btnOK;
	private Button m_btnCancel;
	
	private genPassPage m_parent;	
	private Calendar cal = Calendar.getInstance();
	/*
	 * Constructor
	 */
	public dialogPage(genPassPage parent, listData data){
		m_parent = parent;
		
		m_dialog = new Shell(parent.m_shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);		
		createDialog();
		if(data == null){
			m_dialog.setText("New");
		}else{
			m_dialog.setText("Edit");
			// updateData is given both the original site name from m_data and the field's text,
			// and locking the field keeps the two equal.
			m_txtSiteName.setEditable(false);
			m_data = data;
			setEditData();
		}
		m_dialog.setSize(200, 170);		
		m_dialog.setLocation(parent.m_shell.getBounds().x + (parent.m_shell.getBounds().width - 200)/2,
				parent.m_shell.getBounds().y + (parent.m_shell.getBounds().height - 150)/2);
		m_dialog.open();
	}
	/*
	 * Create Dialog
	 */
	public void createDialog(){				
		int x = 10;
		int y = 10;
		int value_x = 65;
		Label label = new Label(m_dialog, SWT.NONE);
		label.setBounds(x, y, 60, 20);
		label.setText("SiteName : ");
		m_txtSiteName = new Text(m_dialog, SWT.BORDER);
		m_txtSiteName.setBounds(x + value_x, y, 100, 20);
		
		y += 25;
		
		label = new Label(m_dialog, SWT.NONE);
		label.setBounds(x, y, 60, 20);
		label.setText("ID : ");
		m_txtId = new Text(m_dialog, SWT.BORDER);
		m_txtId.setBounds(x + value_x, y, 100, 20);
		
		y += 25;
		
		label = new Label(m_dialog, SWT.NONE);
		label.setBounds(x, y, 60, 20);
		label.setText("Reg_Date : ");
		m_dateReg = new DateTime(m_dialog, SWT.BORDER);
		m_dateReg.setBounds(x + value_x, y, 100, 20);
		
		y += 25;
		
		label = new Label(m_dialog, SWT.NONE);
		label.setBounds(x, y, 60, 20);
		label.setText("Arrange : ");
		m_txtArrange = new Text(m_dialog, SWT.BORDER);
		m_txtArrange.setBounds(x + value_x, y, 100, 20);
		m_txtArrange.setText("LLLLLNNN");
		
		y += 25;
		x += 30;
		
		m_btnOK = new Button(m_dialog, SWT.NONE);
		m_btnOK.setBounds(x, y, 50, 30);
		m_btnOK.setText("OK");
		m_btnOK.addSelectionListener(this);
		
		x += 60;
		
		m_btnCancel = new Button(m_dialog, SWT.NONE);
		m_btnCancel.setBounds(x, y, 50, 30);
		m_btnCancel.setText("Cancel");
		m_btnCancel.addSelectionListener(this);		
	}
	
	private void setEditData(){
		m_txtSiteName.setText(m_data.strSiteName);
		m_txtId.setText(m_data.strId);
		String [] tmp = m_data.strRegDate.split("/");
		// Expects three slash-separated numbers, and a value with fewer parts or non-numeric parts
		// throws here. DateTime counts months from 0, so "2020/03/05" sets month 2.
		m_dateReg.setYear(Integer.parseInt(tmp[0]));
		m_dateReg.setMonth(Integer.parseInt(tmp[1])-1);
		m_dateReg.setDay(Integer.parseInt(tmp[2]));
		m_txtArrange.setText(m_data.strArrange);
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent arg0) {
		
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if(event.getSource() == m_btnOK){
			
			String type = m_dialog.getText();
			if(type.equals("New")){
				// A failed check returns before dispose, so the dialog stays open and the user can
				// correct the fields.
				if(!checkData()) return;
				manageDB.setValues(m_txtSiteName.getText(), m_txtId.getText(), getDate(), m_txtArrange.getText());
				m_parent.refreshTable();
				// Changes are queued for the mobile side only while a session is not DISCON.
				if(connMerge.m_nCommand != connMerge.COMMAND_DISCON){
					connMerge.setCommand(connMerge.COMMAND_ADD, new listData(m_txtSiteName.getText(), m_txtId.getText(), getDate(), m_txtArrange.getText()));
				}
			}else if(type.equals("Edit")){
				if(!checkData()) return;
				manageDB.updateData(m_data.strSiteName, m_txtSiteName.getText(), m_txtId.getText(), getDate(), m_txtArrange.getText());
				m_parent.refreshTable();
				if(connMerge.m_nCommand != connMerge.COMMAND_DISCON){
					connMerge.setCommand(connMerge.COMMAND_EDIT, new listData(m_txtSiteName.getText(), m_txtId.getText(), getDate(), m_txtArrange.getText()));
				}
			}
		}else if(event.getSource() == m_btnCancel){
			
		}
		m_dialog.dispose();
	}
	
	public String getDate(){
		// Reverses setEditData and pads the parts to four, two and two digits: year 2020, month
		// index 2 and day 5 give "2020/03/05".
		return String.format("%04d/", m_dateReg.getYear())
				+ String.format("%02d/", m_dateReg.getMonth()+1)
				+ String.format("%02d", m_dateReg.getDay());
	}
	
	public boolean checkData(){
		if(m_txtSiteName.getText().equals("")) return false;
		if(m_txtId.getText().equals("")) return false;
		if(m_txtArrange.getText().equals("")) return false;
		// Case is ignored, so "llnn" passes. Any character other than L, U, A or N, including a
		// space, rejects the whole pattern.
		String str = m_txtArrange.getText().toUpperCase();
		for(int i = 0; i < str.length(); i++){
			if(str.charAt(i) == 'L' || str.charAt(i) == 'U' || str.charAt(i) == 'A' || str.charAt(i) == 'N') continue;
			return false;
		}
		return true;
	}
}
