#!/usr/bin/env bash
# Sets up the outside services of the clinic program on this machine (run as root; safe to run
# again). Stand-ins and served packages:
#  - insurance check (meri.haigekassa.ee) and image bank (pildipank.kliinikum.ee): the STAND-IN
#    stubs/java/stubs/webservices/InsuranceAndImageBankServer.java on port 443, with its data in
#    stubs/data/. Both host names are pointed at this machine in /etc/hosts; its key and
#    certificate are made here with keytool in /var/lib/clinicum-stubs/ (server.p12), and the
#    programs trust it through /var/lib/clinicum-stubs/truststore.p12:
#      -Djavax.net.ssl.trustStore=/var/lib/clinicum-stubs/truststore.p12
#      -Djavax.net.ssl.trustStorePassword=changeit
#    Its log: /var/lib/clinicum-stubs/webservices.log.
#  - e-mail and SMS: Debian's postfix, listening on localhost:25 only, takes mail for any
#    address and delivers all of it into one Maildir, /var/mail/clinicum/inbox/ (new/ holds one
#    file per message).
#  - Skype: the STAND-IN stubs/bin/skype records each call in
#    /var/lib/clinicum-stubs/skype-calls.log (nothing to set up here).
#  - web browser: java.awt.Desktop opens pages through GTK, which needs GVfs for http addresses
#    (Debian's gvfs, with a D-Bus session: run.sh starts the programs in one) and the desktop's
#    handler of http/https; the STAND-IN stubs/bin/browser is made that handler and records each
#    address in /var/lib/clinicum-stubs/browser.log.
set -e
cd "$(dirname "$0")"
STUBS=$(pwd)
STATE=/var/lib/clinicum-stubs
PASS=changeit
HOSTS="meri.haigekassa.ee pildipank.kliinikum.ee"
mkdir -p "$STATE"

# --- host names of the outside services -> this machine (the address of localhost)
LOOPBACK=$(getent ahostsv4 localhost | awk 'NR==1{print $1}')
for h in $HOSTS; do
  grep -qE "[[:space:]]$h([[:space:]]|\$)" /etc/hosts || echo "$LOOPBACK $h" >> /etc/hosts
done

# --- key and certificate of the HTTPS stand-in, and the truststore the programs use
if [ ! -f "$STATE/server.p12" ]; then
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=meri.haigekassa.ee, O=Clinicum stand-in" \
    -ext "SAN=dns:meri.haigekassa.ee,dns:pildipank.kliinikum.ee,dns:localhost" \
    -storetype PKCS12 -keystore "$STATE/server.p12" -storepass $PASS >/dev/null 2>&1
  rm -f "$STATE/truststore.p12"
fi
if [ ! -f "$STATE/truststore.p12" ]; then
  keytool -exportcert -rfc -alias server -keystore "$STATE/server.p12" -storepass $PASS > "$STATE/server.crt"
  keytool -importcert -noprompt -alias clinicum-webservices -file "$STATE/server.crt" \
    -storetype PKCS12 -keystore "$STATE/truststore.p12" -storepass $PASS >/dev/null 2>&1
fi

# --- the HTTPS stand-in (started unless something already answers on the port)
listening() { (exec 3<>/dev/tcp/meri.haigekassa.ee/443) 2>/dev/null; }
if ! listening; then
  setsid java "$STUBS/java/stubs/webservices/InsuranceAndImageBankServer.java" \
    "$STATE/server.p12" $PASS meri.haigekassa.ee 443 "$STUBS/data" \
    </dev/null >"$STATE/webservices.log" 2>&1 &
  for i in $(seq 1 60); do listening && break; sleep 1; done
  listening || { echo "insurance/image bank stand-in did not start, see $STATE/webservices.log" >&2; exit 1; }
fi

# --- SMTP server: postfix, local only, every address delivered to one Maildir
if ! command -v postfix >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  echo "postfix postfix/main_mailer_type select Local only" | debconf-set-selections
  echo "postfix postfix/mailname string localhost.localdomain" | debconf-set-selections
  apt-get update -qq
  apt-get install -y -qq postfix >/dev/null
fi
echo '/.*/ OK' > /etc/postfix/clinicum_domains
echo '/.*/ inbox/' > /etc/postfix/clinicum_mailbox
mkdir -p /var/mail/clinicum
chown nobody:nogroup /var/mail/clinicum
postconf -e "myhostname = localhost.localdomain" "inet_interfaces = loopback-only" \
  "inet_protocols = ipv4" "mydestination =" "local_recipient_maps =" "relayhost =" \
  "virtual_mailbox_domains = regexp:/etc/postfix/clinicum_domains" \
  "virtual_mailbox_maps = regexp:/etc/postfix/clinicum_mailbox" \
  "virtual_mailbox_base = /var/mail/clinicum" \
  "virtual_uid_maps = static:$(id -u nobody)" "virtual_gid_maps = static:$(getent group nogroup | cut -d: -f3)"
postconf -F '*/*/chroot = n'
if postfix status >/dev/null 2>&1; then postfix reload >/dev/null 2>&1; else postfix start >/dev/null 2>&1; fi
for i in $(seq 1 30); do (exec 3<>/dev/tcp/localhost/25) 2>/dev/null && break; sleep 1; done
(exec 3<>/dev/tcp/localhost/25) 2>/dev/null || { echo "postfix did not start on localhost:25" >&2; exit 1; }

# --- the ARJ archiver behind data/exportBill/ARJ32.exe: Debian's arj
command -v arj >/dev/null 2>&1 || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq arj >/dev/null; }

# --- the web browser: GVfs for http addresses, and stubs/bin/browser as the handler of http/https
command -v dbus-run-session >/dev/null 2>&1 && [ -f /usr/share/gvfs/mounts/http.mount ] || { apt-get update -qq &&
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends gvfs gvfs-backends dbus libgtk2.0-0 >/dev/null; }
mkdir -p /usr/local/share/applications /etc/xdg
printf '[Desktop Entry]\nType=Application\nName=Browser stand-in\nExec=%s %%u\nMimeType=x-scheme-handler/http;x-scheme-handler/https;\nNoDisplay=true\n' \
  "$STUBS/bin/browser" > /usr/local/share/applications/clinicum-browser.desktop
printf '[Default Applications]\nx-scheme-handler/http=clinicum-browser.desktop\nx-scheme-handler/https=clinicum-browser.desktop\n' > /etc/xdg/mimeapps.list
