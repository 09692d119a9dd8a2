/*
 * A multi-step top-up form: step 0 lists four card kinds, and OK replaces the items with an amount
 * list and card number and password fields for the chosen kind (steps 1 to 4). On OK at a card
 * step the input is checked and a query string is built, reversed and byte-mapped into
 * requestBody, and requestPending is raised. While that flag or resultPending is set, OK and Back
 * are ignored. showResult later turns resultMessage into an alert, and reset returns to step 0.
 * The static mode picks where Back from step 0 leads, and one shared form is reached through
 * getInstance.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class RechargeForm extends Form implements CommandListener {
   /**
    * Created lazily by getInstance; the constructor does not store itself here, so a form built
    * directly with new is separate from this one.
    */
   private static RechargeForm instance;
   private Command okCommand;
   private Command backCommand;
   private ChoiceGroup typeGroup;
   private ChoiceGroup amountGroup;
   private TextField cardNumberField;
   private TextField cardPasswordField;
   private StringItem tipItem;
   /**
    * Static, so setMode can set it before any form exists. returnToMain acts only on the values 0
    * and 1.
    */
   private static byte mode;
   /**
    * 0 shows the card-kind list; 1 to 4 are the card steps, each equal to the chosen typeGroup
    * index plus one.
    */
   private byte step;
   /**
    * Filled by encodeRequest with the encoded query string, as a new array on each successful
    * submission.
    */
   public byte[] requestBody;
   /**
    * Both flags are static: commandAction drops OK and Back while either is true, submitRecharge
    * raises requestPending, and reset clears both.
    */
   public static boolean requestPending = false;
   public static boolean resultPending = false;
   public static String resultMessage;

   public RechargeForm() {
      super("");
      if (okCommand == null) {
         // Types 4 and 2 are the MIDP OK and BACK command types, both at priority 1.
         okCommand = new Command("确定", 4, 1);
         backCommand = new Command("返回", 2, 1);
      }
      // Start at the card-kind list; buildForm reads step to decide which items to append.
      step = 0;
      buildForm();
      addCommand(okCommand);
      addCommand(backCommand);
      setCommandListener(this);
   }

   /**
    * Returns the one shared form, creating it on the first call; later calls keep its current step
    * and field contents.
    */
   public static RechargeForm getInstance() {
      if (instance == null) {
         instance = new RechargeForm();
      }
      return instance;
   }

   /**
    * deleteAll must come before buildForm, because buildForm only appends and would otherwise
    * stack a second set of items.
    */
   public final void reset() {
      step = 0;
      requestPending = false;
      resultPending = false;
      deleteAll();
      buildForm();
      Tumo2MIDlet.display.setCurrent(this);
   }

   /**
    * The flag is cleared before the alert is built, so each result is shown once; the alert
    * returns to this form when dismissed.
    */
   public final void showResult() {
      if (resultPending) {
         resultPending = false;
         Alert alert = new Alert("提示", resultMessage, null, AlertType.CONFIRMATION);
         Tumo2MIDlet.display.setCurrent(alert, this);
      }
   }

   /**
    * Appends the items for the current step without removing any, so callers clear the form first.
    * Choice type 1 is EXCLUSIVE and 4 is POPUP; TextField constraint 0 is ANY and 2 is NUMERIC.
    */
   private void buildForm() {
      if (step == 0) {
         // typeGroup is built once and then re-appended, so its selection survives a trip to a
         // card step and back, and submitRecharge can still read it while it is off the form.
         if (typeGroup == null) {
            typeGroup = new ChoiceGroup("选择充值方式", 1);
            typeGroup.append("神州行卡充值", null);
            typeGroup.append("骏网一卡通充值", null);
            typeGroup.append("盛大卡充值", null);
            typeGroup.append("征途卡充值", null);
            typeGroup.setSelectedIndex(0, true);
         }

         append(typeGroup);
      } else if (step == 1) {
         // The amount list and fields are rebuilt on each entry to a card step, so returning
         // starts again at the first amount with empty fields. The order of the list must match
         // the index-to-amount chain in commandAction.
         amountGroup = new ChoiceGroup("选择金额", 4);
         amountGroup.append("30元获得15000开天币", null);
         amountGroup.append("50元获得25000开天币", null);
         amountGroup.append("100元获得50000开天币", null);
         amountGroup.setSelectedIndex(0, true);
         cardNumberField = new TextField("输入神州行卡号", "", 18, 0);
         cardPasswordField = new TextField("输入神州行卡密码", "", 19, 2);
         tipItem = new StringItem(
            "充值小提示", "请使用与您选择的金额相同的神州行卡进行充值，否则引起的损失不予退还。神州行卡小于选择金额无法获得开天币，神州行卡大于选择金额，获得选择金额的开天币。"
         );
         append(amountGroup);
         append(cardNumberField);
         append(cardPasswordField);
         append(tipItem);
      } else if (step == 2) {
         // Seven entries; commandAction maps indexes 0 to 6 onto 5, 6, 10, 15, 30, 50 and 100 in
         // this same order.
         amountGroup = new ChoiceGroup("选择金额", 4);
         amountGroup.append("5元获得2500开天币", null);
         amountGroup.append("6元获得3000开天币", null);
         amountGroup.append("10元获得5000开天币", null);
         amountGroup.append("15元获得7500开天币", null);
         amountGroup.append("30元获得15000开天币", null);
         amountGroup.append("50元获得25000开天币", null);
         amountGroup.append("100元获得50000开天币", null);
         amountGroup.setSelectedIndex(0, true);
         cardNumberField = new TextField("输入骏网卡号", "", 30, 0);
         cardPasswordField = new TextField("输入骏网卡密码", "", 30, 2);
         tipItem = new StringItem(
            "充值小提示", "请使用与您选择的金额相同的骏网卡进行充值，否则引起的损失不予退还。骏网卡小于选择金额无法获得开天币，骏网卡大于选择金额，获得选择金额的开天币。"
         );
         append(amountGroup);
         append(cardNumberField);
         append(cardPasswordField);
         append(tipItem);
      } else if (step == 3) {
         // Order matches commandAction's mapping, so for example index 3 gives 45 and index 6
         // gives 1000.
         amountGroup = new ChoiceGroup("选择金额", 4);
         amountGroup.append("5元获得2500开天币", null);
         amountGroup.append("10元获得5000开天币", null);
         amountGroup.append("30元获得15000开天币", null);
         amountGroup.append("45元获得22500开天币", null);
         amountGroup.append("50元获得25000开天币", null);
         amountGroup.append("100元获得50000开天币", null);
         amountGroup.append("1000元获得500000开天币", null);
         amountGroup.setSelectedIndex(0, true);
         cardNumberField = new TextField("输入盛大卡号", "", 30, 0);
         cardPasswordField = new TextField("输入盛大卡密码", "", 30, 2);
         tipItem = new StringItem(
            "充值小提示",
            "只能使用卡号以CS开头的“盛大互动娱乐卡”，数字开头的旧版点卡暂不支持。请使用与您选择的金额相同的盛大卡进行充值，否则引起的损失不予退还。盛大卡小于选择金额无法获得开天币，盛大卡大于选择金额，获得选择金额的开天币。"
         );
         append(amountGroup);
         append(cardNumberField);
         append(cardPasswordField);
         append(tipItem);
      } else if (step == 4) {
         // Eight entries, the only step that uses index 7, which commandAction maps to 468.
         amountGroup = new ChoiceGroup("选择金额", 4);
         amountGroup.append("10元获得5000开天币", null);
         amountGroup.append("20元获得10000开天币", null);
         amountGroup.append("30元获得15000开天币", null);
         amountGroup.append("50元获得25000开天币", null);
         amountGroup.append("60元获得30000开天币", null);
         amountGroup.append("100元获得50000开天币", null);
         amountGroup.append("300元获得150000开天币", null);
         amountGroup.append("468元获得234000开天币", null);
         amountGroup.setSelectedIndex(0, true);
         cardNumberField = new TextField("输入征途卡号", "", 30, 0);
         cardPasswordField = new TextField("输入征途卡密码", "", 30, 2);
         tipItem = new StringItem(
            "充值小提示", "请使用与您选择的金额相同的征途卡进行充值，否则引起的损失不予退还。征途卡小于选择金额无法获得开天币，征途卡大于选择金额，获得选择金额的开天币。"
         );
         append(amountGroup);
         append(cardNumberField);
         append(cardPasswordField);
         append(tipItem);
      }
   }

   /**
    * Handles OK and Back for every step. OK at step 0 enters the chosen card step, OK at a card
    * step validates and submits, Back at a card step returns to step 0, and Back at step 0 leaves
    * the form.
    */
   @Override
   public final void commandAction(final Command c, Displayable d) {
      // Ignore commands while a request or its result is outstanding
      if ((c == this.okCommand || c == this.backCommand) && (requestPending || resultPending)) {
         return;
      }

      // A new step replaces the form's items. MicroEmulator moves the keys to the new first item
      // only when the form is shown again after a hide that found its focused item: so the form
      // is first hidden behind the canvas, then rebuilt and shown again, in the display's order.
      if ((c == this.okCommand && step == 0 || c == this.backCommand && step != 0) && Tumo2MIDlet.display.getCurrent() == this) {
         Tumo2MIDlet.display.setCurrent(GameThread.canvas);
         Tumo2MIDlet.display.callSerially(new Runnable() {
            public void run() {
               // The inner runnable is queued only when the outer one runs, so the rebuild waits
               // one more serial pass after the switch to the canvas.
               Tumo2MIDlet.display.callSerially(new Runnable() {
                  public void run() {
                     // This re-entry takes the normal path below, and only then is the rebuilt
                     // form made current again.
                     commandAction(c, RechargeForm.this);
                     Tumo2MIDlet.display.setCurrent(RechargeForm.this);
                  }
               });
            }
         });
         return;
      }

      if (c == this.okCommand) {
         if (step == 0) {
            // Indexes 0 to 3 map to steps 1 to 4, which keeps the channel sent by submitRecharge
            // equal to the step.
            int index = typeGroup.getSelectedIndex();
            if (index == 0) {
               step = 1;
               deleteAll();
               buildForm();
            } else if (index == 1) {
               step = 2;
               deleteAll();
               buildForm();
            } else if (index == 2) {
               step = 3;
               deleteAll();
               buildForm();
            } else if (index == 3) {
               step = 4;
               deleteAll();
               buildForm();
            }
         } else {
            String cardNumber;
            String cardPassword;
            int amount;
            int selectedAmountIndex;
            if (step == 1) {
               selectedAmountIndex = amountGroup.getSelectedIndex();
               // amount keeps 0 only when the index matches none of the cases; for example, index
               // 1 gives 50.
               amount = 0;
               if (selectedAmountIndex == 0) {
                  amount = 30;
               } else if (selectedAmountIndex == 1) {
                  amount = 50;
               } else if (selectedAmountIndex == 2) {
                  amount = 100;
               }

               cardNumber = cardNumberField.getString();
               // The number is checked before the password, so input with both wrong reports only
               // the number.
               if (!isValidCardNumber(cardNumber)) {
                  Alert alert = new Alert("提示", "输入卡号错误，请输入正确的神州行卡号！", null, AlertType.ALARM);
                  Tumo2MIDlet.display.setCurrent(alert, this);
               } else {
                  cardPassword = cardPasswordField.getString();
                  // This kind needs exactly 18 password characters, while the other three kinds
                  // accept any length of 5 or more.
                  if (cardPassword.length() != 18) {
                     Alert alert = new Alert("提示", "输入密码错误，请输入正确的神州行卡充值密码！", null, AlertType.ALARM);
                     Tumo2MIDlet.display.setCurrent(alert, this);
                  } else {
                     submitRecharge(amount, cardNumber, cardPassword);
                  }
               }
            } else if (step == 2) {
               selectedAmountIndex = amountGroup.getSelectedIndex();
               amount = 0;
               if (selectedAmountIndex == 0) {
                  amount = 5;
               } else if (selectedAmountIndex == 1) {
                  amount = 6;
               } else if (selectedAmountIndex == 2) {
                  amount = 10;
               } else if (selectedAmountIndex == 3) {
                  amount = 15;
               } else if (selectedAmountIndex == 4) {
                  amount = 30;
               } else if (selectedAmountIndex == 5) {
                  amount = 50;
               } else if (selectedAmountIndex == 6) {
                  amount = 100;
               }

               cardNumber = cardNumberField.getString();
               if (!isValidCardNumber(cardNumber)) {
                  Alert alert = new Alert("提示", "输入卡号错误，请输入正确的骏网卡号！", null, AlertType.ALARM);
                  Tumo2MIDlet.display.setCurrent(alert, this);
               } else {
                  cardPassword = cardPasswordField.getString();
                  if (cardPassword.length() < 5) {
                     Alert alert = new Alert("提示", "输入密码错误，请输入正确的骏网卡充值密码！", null, AlertType.ALARM);
                     Tumo2MIDlet.display.setCurrent(alert, this);
                  } else {
                     submitRecharge(amount, cardNumber, cardPassword);
                  }
               }
            } else if (step == 3) {
               selectedAmountIndex = amountGroup.getSelectedIndex();
               amount = 0;
               if (selectedAmountIndex == 0) {
                  amount = 5;
               } else if (selectedAmountIndex == 1) {
                  amount = 10;
               } else if (selectedAmountIndex == 2) {
                  amount = 30;
               } else if (selectedAmountIndex == 3) {
                  amount = 45;
               } else if (selectedAmountIndex == 4) {
                  amount = 50;
               } else if (selectedAmountIndex == 5) {
                  amount = 100;
               } else if (selectedAmountIndex == 6) {
                  amount = 1000;
               }

               cardNumber = cardNumberField.getString();
               if (!isValidCardNumber(cardNumber)) {
                  Alert alert = new Alert("提示", "输入卡号错误，请输入正确的盛大卡号！", null, AlertType.ALARM);
                  Tumo2MIDlet.display.setCurrent(alert, this);
               } else {
                  cardPassword = cardPasswordField.getString();
                  if (cardPassword.length() < 5) {
                     Alert alert = new Alert("提示", "输入密码错误，请输入正确的盛大卡充值密码！", null, AlertType.ALARM);
                     Tumo2MIDlet.display.setCurrent(alert, this);
                  } else {
                     submitRecharge(amount, cardNumber, cardPassword);
                  }
               }
            } else if (step == 4) {
               selectedAmountIndex = amountGroup.getSelectedIndex();
               amount = 0;
               if (selectedAmountIndex == 0) {
                  amount = 10;
               } else if (selectedAmountIndex == 1) {
                  amount = 20;
               } else if (selectedAmountIndex == 2) {
                  amount = 30;
               } else if (selectedAmountIndex == 3) {
                  amount = 50;
               } else if (selectedAmountIndex == 4) {
                  amount = 60;
               } else if (selectedAmountIndex == 5) {
                  amount = 100;
               } else if (selectedAmountIndex == 6) {
                  amount = 300;
               } else if (selectedAmountIndex == 7) {
                  amount = 468;
               }

               cardNumber = cardNumberField.getString();
               if (!isValidCardNumber(cardNumber)) {
                  Alert alert = new Alert("提示", "输入卡号错误，请输入正确的征途卡号！", null, AlertType.ALARM);
                  Tumo2MIDlet.display.setCurrent(alert, this);
               } else {
                  cardPassword = cardPasswordField.getString();
                  if (cardPassword.length() < 5) {
                     Alert alert = new Alert("提示", "输入密码错误，请输入正确的征卡充值密码！", null, AlertType.ALARM);
                     Tumo2MIDlet.display.setCurrent(alert, this);
                  } else {
                     submitRecharge(amount, cardNumber, cardPassword);
                  }
               }
            }
         }
      } else if (c == this.backCommand) {
         if (step == 0) {
            // Back from step 0 leaves the form through returnToMain; from a card step it discards
            // the typed input and rebuilds the kind list.
            returnToMain();
         } else {
            step = 0;
            deleteAll();
            buildForm();
         }
      }
   }

   /**
    * Mode 0 shows the canvas and then asks GameScreen for screen 14; mode 1 changes the scene
    * first and then shows the canvas. Both raise GameThread.repaintPending, and any other mode
    * leaves the form on screen.
    */
   private static void returnToMain() {
      if (mode == 0) {
         Tumo2MIDlet.display.setCurrent(GameThread.canvas);
         GameThread.repaintPending = true;
         GameScreen.setScreen((byte)14);
      } else if (mode == 1) {
         SceneManager.getInstance().changeScene((byte)0);
         Tumo2MIDlet.display.setCurrent(GameThread.canvas);
         GameThread.repaintPending = true;
      }
   }

   public static void setMode(byte newMode) {
      mode = newMode;
   }

   /**
    * Builds mobile, amount, serverip, cardSN, cardPW, channel and key in that order; for example,
    * amount 30 on channel 1 gives "...&amount=30&...&channel=1&key=...". The flags change only
    * when encodeRequest succeeds, which it does here because the string always starts with
    * "mobile=".
    */
   private void submitRecharge(int amount, String cardSN, String cardPW) {
      StringBuffer sb = new StringBuffer();
      sb.append("mobile=").append(RenderUtil.playerTitle);
      sb.append("&amount=").append(amount);
      sb.append("&serverip=").append(RenderUtil.email);
      sb.append("&cardSN=").append(cardSN);
      sb.append("&cardPW=").append(cardPW);
      // typeGroup still holds the kind chosen at step 0, so this is 1 to 4.
      sb.append("&channel=").append(typeGroup.getSelectedIndex() + 1);
      sb.append("&key=RECHARGE_KEY_PLACEHOLDER");
      if (encodeRequest(sb.toString())) {
         Alert alert = new Alert("提示", "正在发送请求", null, AlertType.ALARM);
         Tumo2MIDlet.display.setCurrent(alert, this);
         requestPending = true;
         resultPending = false;
      }
   }

   // Stores the bytes in reverse order, each mapped to 127 - b
   private boolean encodeRequest(String originalData) {
      // Returns false and leaves requestBody unchanged for null or empty input. Example: "ab"
      // gives bytes 97 and 98; read backwards and mapped, requestBody becomes {29, 30}.
      if (originalData != null && !originalData.equals("")) {
         // getBytes uses the platform default encoding, so a non-ASCII character can yield several
         // negative bytes, and 127 - b then passes 127: -1 gives 128, which the cast turns into
         // -128.
         byte[] data = originalData.getBytes();
         requestBody = new byte[data.length];
         int index = 0;

         for (int i = data.length - 1; i >= 0; i--) {
            byte b = data[i];
            byte encoded = (byte)(127 - b);
            requestBody[index++] = encoded;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Accepts 5 to 30 characters, each an ASCII letter or digit; for example, CS12345 passes, AB12
    * fails on length and 12-345 fails on the hyphen.
    */
   private static boolean isValidCardNumber(String cardNumber) {
      if (cardNumber.length() >= 5 && cardNumber.length() <= 30) {
         for (int i = 0; i < cardNumber.length(); i++) {
            char c = cardNumber.charAt(i);
            if ((c < 'a' || c > 'z') && (c < '0' || c > '9') && (c < 'A' || c > 'Z')) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }
}
