/*
 * Builds a fixed-layout form panel of Estonian captions, read-only text fields and check boxes,
 * each placed by pixel bounds inside a one-pixel black border. The constructor calls initialize,
 * which goes down the form row by row, adding each caption and then asking a getTF helper for the
 * field beside it. Most helpers create a new field, store it in its instance field, set its bounds
 * and return it for initialize to add. Some helpers also add dash labels, currency captions or
 * unstored second fields themselves, and the ones returning void add everything directly. Colours
 * come from the shared values in Blank_SickLeave and C.
 */
package V.tabs;

import K.C;
import K.common.helpingClasses.KPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class Blank_SickLeave_Other extends KPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Caption label preset to 10-point plain black Arial and vertically centred, so every caption
	 * on the form matches; the text is the only per-instance setting.
	 */
	private class VLabel extends JLabel {
		private static final long serialVersionUID = 2L;

		public VLabel(String Text) {
			super();
			this.setForeground(Color.black);
			this.setVerticalAlignment(JLabel.CENTER);
			this.setFont(new Font("Arial", Font.PLAIN, 10));
			this.setText(Text);
		}
	}

	/**
	 * Borderless bold Arial field tinted with Blank_SickLeave.colorTextFieldBackground. Because
	 * setEditable(false) is applied, the user cannot type into any field built from this class,
	 * and values can only be set from code.
	 */
	private class VTextField extends JTextField {
		private static final long serialVersionUID = 2L;

		public VTextField() {
			super();
			this.setBackground(Blank_SickLeave.colorTextFieldBackground);
			this.setFont(new Font("Arial", Font.BOLD, 10));
			setBorder(null);
			setEditable(false);
		}
	}

	/**
	 * Check box painted with the same C.backgroundSickLive as the panel, so its background blends
	 * into the form.
	 */
	private class VCheck extends JCheckBox {
		private static final long serialVersionUID = 2L;

		public VCheck() {
			super();
			this.setBackground(C.backgroundSickLive);
			this.setForeground(Color.black);
			this.setFont(new Font("Arial", Font.PLAIN, 10));
		}
	}

	public Blank_SickLeave_Other() {
		super();
		initialize();
	}

	private void initialize() {
		// With a null layout, nothing is sized automatically, so every child gets explicit bounds
		// below; a component left at its default zero size would not show.
		setLayout(null);
		setBackground(C.backgroundSickLive);
		setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0), 1));

		VLabel Number = new VLabel("Tööandja registrikood / isikukood");
		Number.setBounds(new Rectangle(10, 4, 180, 22));
		add(Number);

		add(getTFNamber());

		VLabel SupposedDateDelivery = new VLabel("Tööandja nimetus");
		SupposedDateDelivery.setBounds(new Rectangle(10, 26, 120, 22));
		add(SupposedDateDelivery);

		add(getTFSupposedDateDelivery());

		// Captions too long for one row are split into two labels 10 pixels apart, here at y 46
		// and 56, each 20 tall, so the pair reads as one two-line block beside a single field.
		VLabel BeginDatePrimDisability1 = new VLabel("Kalendrikuu kokkulepitud töötasu töövabastuse alguspäevale");
		VLabel BeginDatePrimDisability2 = new VLabel("eelnenud päeval");
		BeginDatePrimDisability1.setBounds(new Rectangle(10, 46, 355, 20));
		BeginDatePrimDisability2.setBounds(new Rectangle(10, 56, 355, 20));
		add(BeginDatePrimDisability1);
		add(BeginDatePrimDisability2);
		add(getTFBeginDatePrimDisability());

		// Currency caption at x 450, just right of the 70-pixel field that spans x 370 to 440.
		VLabel DoctorSeal = new VLabel("krooni");
		DoctorSeal.setBounds(new Rectangle(450, 48, 60, 22));
		add(DoctorSeal);

		VLabel PersonalIDInsured = new VLabel("Tööõnnetuse toimumise / kutsehaigestumise kuupäev");
		PersonalIDInsured.setBounds(new Rectangle(10, 70, 300, 22));
		add(PersonalIDInsured);
		add(getTFPersonalIDInsured());

		VLabel FirstNInsured1 = new VLabel("Ajutiselt terviseseisundile vastava töö või");
		VLabel FirstNInsured2 = new VLabel("kergemale ametikohale üleviimise periood");
		FirstNInsured1.setBounds(new Rectangle(10, 90, 300, 20));
		FirstNInsured2.setBounds(new Rectangle(10, 100, 300, 20));
		add(FirstNInsured1);
		add(FirstNInsured2);

		add(getTFFirstNInsured());

		VLabel LastNInsured1 = new VLabel("Makstav töötasu terviseseisundile vastava töö või");
		VLabel LastNInsured2 = new VLabel("kergemale ametikohale üleviimise ajal");
		LastNInsured1.setBounds(new Rectangle(10, 118, 300, 20));
		LastNInsured2.setBounds(new Rectangle(10, 128, 300, 20));
		add(LastNInsured1);
		add(LastNInsured2);

		add(getTFLastNInsured());

		VLabel PersonalIDNursing1 = new VLabel("Ajutiselt tööülesannete täitmisest keeldumine või");
		VLabel PersonalIDNursing2 = new VLabel("teenistuskohustuste täitmisest vabastamine");
		PersonalIDNursing1.setBounds(new Rectangle(10, 142, 400, 20));
		PersonalIDNursing2.setBounds(new Rectangle(10, 152, 400, 20));
		add(PersonalIDNursing1);
		add(PersonalIDNursing2);

		add(getTFPersonalIDNursing());

		VLabel FirstNNursing = new VLabel("Puudub õigus hüvitisele perioodil");
		FirstNNursing.setBounds(new Rectangle(10, 164, 300, 22));
		add(FirstNNursing);

		add(getTFFirstNNursing());

		VLabel LastNNursing = new VLabel("Põhjus:");
		LastNNursing.setBounds(new Rectangle(10, 184, 70, 22));
		add(LastNNursing);

		// This helper adds its check boxes itself and returns nothing, so, unlike the calls above,
		// it is not wrapped in add.
		getTFLastNNursing();

		VLabel DateAEK = new VLabel("Kinnitan andmete õigusust:     Kuupäev");
		DateAEK.setBounds(new Rectangle(10, 236, 250, 22));
		add(DateAEK);

		// Same pattern: the labels and the four stored fields are added to the panel inside the
		// helper.
		getTFforClinicInfo();

		VLabel Name = new VLabel("Ajutise töövõimetuse hüvitis palun kanda minu kontole number :");
		Name.setBounds(new Rectangle(10, 306, 400, 22));
		add(Name);
		add(getTFDoctorSpeciality());

		VLabel DoctorCode = new VLabel("Hüvitise taotleja ees- ja perekonnanimi");
		DoctorCode.setBounds(new Rectangle(10, 328, 220, 22));
		add(DoctorCode);
		add(getTFDoctorCode());

		VLabel DoctorName = new VLabel("Allkiri");
		DoctorName.setBounds(new Rectangle(10, 350, 60, 22));
		add(DoctorName);

		add(getTFDoctorName());
	}

	/**
	 * Each getTF helper builds a fresh field on every call and overwrites its reference. A second
	 * call would leave the earlier field on the panel while the reference points only to the new
	 * one.
	 */
	private VTextField TFNamber;

	private VTextField getTFNamber() {
		TFNamber = new VTextField();
		TFNamber.setBounds(new Rectangle(200, 4, 170, 18));
		return TFNamber;
	}

	private VTextField TFSupposedDateDelivery;

	private VTextField getTFSupposedDateDelivery() {
		TFSupposedDateDelivery = new VTextField();
		TFSupposedDateDelivery.setBounds(new Rectangle(120, 26, 250, 18));
		return TFSupposedDateDelivery;
	}

	private VTextField TFBeginDatePrimDisability;

	private VTextField getTFBeginDatePrimDisability() {
		TFBeginDatePrimDisability = new VTextField();
		TFBeginDatePrimDisability.setBounds(new Rectangle(370, 48, 70, 18));
		return TFBeginDatePrimDisability;
	}

	private VTextField TFPersonalIDInsured;

	private VTextField getTFPersonalIDInsured() {
		TFPersonalIDInsured = new VTextField();
		TFPersonalIDInsured.setBounds(new Rectangle(370, 70, 70, 18));
		return TFPersonalIDInsured;
	}

	private VTextField TFFirstNInsured;

	/**
	 * Builds a from-to pair on row y 92: the stored field at x 370 to 440, a dash at 444 and a
	 * second field at 450 to 520. Only the first field is returned and kept; the dash and the
	 * second field are added here and held by no instance field.
	 */
	private VTextField getTFFirstNInsured() {
		TFFirstNInsured = new VTextField();
		TFFirstNInsured.setBounds(new Rectangle(370, 92, 70, 18));

		JLabel lTire = new JLabel("-");
		lTire.setBounds(new Rectangle(444, 92, 10, 18));
		add(lTire);

		VTextField TFFirstNInsured2 = new VTextField();
		TFFirstNInsured2.setBounds(new Rectangle(450, 92, 70, 18));
		add(TFFirstNInsured2);

		return TFFirstNInsured;
	}

	private VTextField TFLastNInsured;

	/**
	 * Besides returning the field, this adds a currency caption at x 450 on the same row, y 118.
	 */
	private VTextField getTFLastNInsured() {
		TFLastNInsured = new VTextField();
		TFLastNInsured.setBounds(new Rectangle(370, 118, 70, 18));
		VLabel lTir = new VLabel("krooni");
		lTir.setBounds(new Rectangle(450, 118, 70, 18));
		add(lTir);
		return TFLastNInsured;
	}

	private VTextField TFPersonalIDNursing;

	private VTextField getTFPersonalIDNursing() {
		TFPersonalIDNursing = new VTextField();
		TFPersonalIDNursing.setBounds(new Rectangle(370, 140, 70, 18));
		return TFPersonalIDNursing;
	}

	private VTextField TFFirstNNursing;

	/**
	 * Same from-to layout as getTFFirstNInsured, here on row y 162. The second field reuses that
	 * method's local name but is a separate component.
	 */
	private VTextField getTFFirstNNursing() {
		TFFirstNNursing = new VTextField();
		TFFirstNNursing.setBounds(new Rectangle(370, 162, 70, 18));

		JLabel lTire = new JLabel("-");
		lTire.setBounds(new Rectangle(444, 162, 10, 18));
		add(lTire);

		VTextField TFFirstNInsured2 = new VTextField();
		TFFirstNInsured2.setBounds(new Rectangle(450, 162, 70, 18));
		add(TFFirstNInsured2);
		return TFFirstNNursing;
	}

	// Adds the reason check boxes directly to the panel
	private void getTFLastNNursing() {
		// Four check boxes in two columns, x 70 and x 280, on rows y 180 and 202. They are not in
		// a ButtonGroup, so several can be ticked at once, and none is kept in a field, so nothing
		// in this class reads their state back.
		VCheck chek1 = new VCheck();
		chek1.setBounds(new Rectangle(70, 180, 150, 22));
		chek1.setText(" Puhkus");
		add(chek1);

		VCheck chek2 = new VCheck();
		chek2.setBounds(new Rectangle(70, 202, 150, 22));
		chek2.setText(" Ravikindlustuskaitse");
		add(chek2);

		// Plain label at y 218, under chek2, that carries the rest of that check box's caption on
		// a second row.
		VLabel chek2_ = new VLabel("peatunud");
		chek2_.setBounds(new Rectangle(94, 218, 150, 20));
		add(chek2_);

		VCheck chek4 = new VCheck();
		chek4.setBounds(new Rectangle(280, 180, 230, 22));
		chek4.setText(" Hooldusleht puhkuse ajal");
		add(chek4);

		VCheck chek5 = new VCheck();
		chek5.setBounds(new Rectangle(280, 202, 220, 22));
		chek5.setText(" Töötamine töövabastuse ajal");
		add(chek5);
	}

	private VTextField TFRegistrationNamber;
	private VTextField TFName;
	private VTextField TFAddress;
	private VTextField TFPhone;

	/**
	 * Unlike the returning helpers, this stores four fields and adds them and their captions
	 * itself, on rows y 236, 258 and 280.
	 */
	private void getTFforClinicInfo() {
		// Registration Namber

		TFRegistrationNamber = new VTextField();
		TFRegistrationNamber.setBounds(new Rectangle(260, 236, 70, 18));
		add(TFRegistrationNamber);

		VLabel lTire = new VLabel("Ees- ja perekonnanimi");
		lTire.setBounds(new Rectangle(10, 260, 130, 22));
		add(lTire);

		TFName = new VTextField();
		TFName.setBounds(new Rectangle(140, 258, 190, 18));
		add(TFName);

		VLabel lTir = new VLabel("Allkiri");
		lTir.setBounds(new Rectangle(340, 258, 70, 22));
		add(lTir);

		TFAddress = new VTextField();
		TFAddress.setBounds(new Rectangle(370, 258, 150, 18));
		add(TFAddress);

		VLabel lTel = new VLabel("Telefon");
		lTel.setBounds(new Rectangle(10, 280, 70, 22));
		add(lTel);

		TFPhone = new VTextField();
		TFPhone.setBounds(new Rectangle(70, 280, 160, 18));
		add(TFPhone);
	}

	private VTextField TFDoctorSpeciality;

	/**
	 * Account field on row y 306, at x 370, the same value column most fields above use.
	 */
	private VTextField getTFDoctorSpeciality() {
		TFDoctorSpeciality = new VTextField();
		TFDoctorSpeciality.setBounds(new Rectangle(370, 306, 150, 18));
		return TFDoctorSpeciality;
	}

	private VTextField TFDoctorCode;

	private VTextField getTFDoctorCode() {
		TFDoctorCode = new VTextField();
		TFDoctorCode.setBounds(new Rectangle(250, 332, 270, 18));
		return TFDoctorCode;
	}

	private VTextField TFDoctorName;

	private VTextField getTFDoctorName() {
		TFDoctorName = new VTextField();
		TFDoctorName.setBounds(new Rectangle(70, 358, 160, 18));
		return TFDoctorName;
	}
}
